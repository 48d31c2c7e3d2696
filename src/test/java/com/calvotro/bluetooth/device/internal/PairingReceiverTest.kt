/*
 * Checks how PairingReceiver answers Bluetooth pairing requests. A PIN request from the reader
 * being connected gets the last six characters of its name as the PIN. Requests from another
 * device, from a name too short for a PIN, or with another pairing variant are left alone. Each
 * test registers a receiver for one fixed reader address, sends one ordered pairing broadcast and
 * reads the PIN set on the shadow device.
 */
package com.calvotro.bluetooth.device.internal

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PairingReceiverTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The receiver always expects the address 00:11:22:33:44:55, so passing another address
     * simulates a request from a different device.
     */
    private fun pair(name: String, variant: Int, address: String = "00:11:22:33:44:55"): BluetoothDevice {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        shadowOf(device).setName(name)
        context.registerReceiver(PairingReceiver("00:11:22:33:44:55"), IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST))
        context.sendOrderedBroadcast(
            Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, variant),
            null
        )
        // The broadcast is delivered on the main looper, so it must be idled before the PIN is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return device
    }

    @Test
    fun `a PIN pairing request is answered with the last six characters of the reader's name`() {
        // From "Clover Go 123456", the last six characters "123456" become the PIN bytes.
        val device = pair("Clover Go 123456", BluetoothDevice.PAIRING_VARIANT_PIN)
        assertArrayEquals("123456".toByteArray(), shadowOf(device).pin)
    }

    @Test
    fun `a name shorter than six characters leaves the PIN to the user`() {
        // "Go12" has only four characters, so no PIN is set.
        val device = pair("Go12", BluetoothDevice.PAIRING_VARIANT_PIN)
        assertNull(shadowOf(device).pin)
    }

    @Test
    fun `a PIN request from a device other than the reader being connected is left to the user`() {
        // Even a name ending in six characters gets no PIN when the address is not the reader's.
        val device = pair("Other 123456", BluetoothDevice.PAIRING_VARIANT_PIN, "66:77:88:99:AA:BB")
        assertNull(shadowOf(device).pin)
    }

    @Test
    fun `other pairing variants are left to the system`() {
        // Only the PIN variant is answered, even for a matching name.
        val device = pair("Clover Go 123456", BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION)
        assertNull(shadowOf(device).pin)
    }
}
