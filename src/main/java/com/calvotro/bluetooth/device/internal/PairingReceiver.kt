/*
 * Answers Bluetooth pairing requests for one device address by entering a PIN taken from the end
 * of that device's name. It aborts the ordered broadcast only when setPin reports success, so
 * later receivers never see that request.
 */
package com.calvotro.bluetooth.device.internal

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

internal class PairingReceiver(private val address: String?) : BroadcastReceiver() {
    private val TAG = PairingReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
        val type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, 0)
        Log.d(TAG, "[Broadcast] Action received: BluetoothDevice.ACTION_PAIRING_REQUEST, pairing variant: $type")
        // Only the reader being connected gets its PIN entered; any other device is left to the user.
        if (type == BluetoothDevice.PAIRING_VARIANT_PIN && device?.address == address) {
            // autoenter the pin
            val pin = device?.name?.takeIf { it.length >= 6 }?.let { it.substring(it.length - 6, it.length) } // last 6 characters
            Log.d(TAG, "Auto-entering pin: $pin")
            val result = pin?.let { device?.setPin(it.toByteArray()) }
            // Aborting only on a true result means that when setPin fails, later receivers still
            // get the request.
            if (result == true) {
                this.abortBroadcast()
            }
        }
    }

}
