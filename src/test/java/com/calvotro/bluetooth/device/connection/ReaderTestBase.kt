package com.calvotro.bluetooth.device.connection

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import com.calvotro.bluetooth.device.BluetoothDeviceState
import com.calvotro.bluetooth.device.internal.CloverBleManager
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.BleDeviceInfo
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import standin.CardReaderDevice
import standin.PaymentServices

/**
 * The reader stand-in behind Robolectric's Bluetooth: its advertisement is the scanner's result,
 * and each GATT connection to its address gets its services; the app's writes reach the reader
 * and its notifications come back on the main looper. Tests of the reader's jobs extend it.
 */
abstract class ReaderTestBase {
    protected val context = RuntimeEnvironment.getApplication()
    protected val reader = CardReaderDevice()
    private val main = Handler(Looper.getMainLooper())
    /** Runs on the main looper before the reader's notifications for one write go out. */
    protected var beforeReply: () -> Unit = {}
    protected val manager = CloverBleManager(context)
    /**
     * isKeepSBOn is false here, so the session is not told to keep the secure board on.
     */
    protected val session = SecureBoardSession(manager, object : BluetoothDeviceState {
        override fun isKeepSBOn() = false
    }, context)
    /**
     * Long-running coroutines, such as the device-info stream from connect; stop cancels them.
     */
    private val jobs = mutableListOf<Job>()

    @Before
    fun wireReader() {
        // Scanning and connecting need these runtime permissions on recent API levels.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(reader.address)
        shadowOf(device).setName(reader.name)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        // ScanRecord.parseFromBytes is hidden API, so it is called by reflection on the reader's
        // advertisement bytes.
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(
            ScanRecord::class.java, "parseFromBytes", ClassParameter.from(ByteArray::class.java, reader.advertisement()))
        // Reports the device with an RSSI of -50 and the parsed record as its advertisement.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, 1, 0, 0, 0, 127, -50, 0, record, 0))
        // Runs for each GATT connection to the device. It adds the reader's services and takes
        // over the app's callback before the connection is reported.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadowGatt = shadowOf(gatt)
            reader.services.forEach { service ->
                shadowGatt.addDiscoverableService(service)
                // Notifications are allowed on every characteristic, so whichever one the app
                // subscribes to can deliver.
                service.characteristics.forEach { shadowGatt.allowCharacteristicNotification(it) }
            }
            val app = shadowGatt.gattCallback
            // Every callback except the write is passed straight through to the app's callback.
            shadowGatt.gattCallback = object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = app.onConnectionStateChange(g, status, state)
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
                override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
                override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
                @Deprecated("framework") override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
                    app.onCharacteristicRead(g, c, status)
                @Deprecated("framework") override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    // The reader handles the write before the app hears it was written. The reply
                    // notifications are posted afterwards, so they reach the app only after its
                    // write callback, and only when the looper next turns.
                    val replies = reader.onWrite(c, c.value)
                    app.onCharacteristicWrite(g, c, status)
                    if (replies.isNotEmpty()) main.post {
                        beforeReply()
                        // Each reply sets its characteristic's value, then fires
                        // onCharacteristicChanged with it.
                        replies.forEach { (out, bytes) -> out.value = bytes; app.onCharacteristicChanged(g, out) }
                    }
                }
            }
            // Posted to the main looper, so the connection is reported after this interceptor has
            // returned.
            main.post { shadowGatt.notifyConnection(reader.address) }
        }
    }

    @After
    fun stop() {
        // Cancelling is asynchronous, so the looper keeps turning until every job has finished.
        jobs.forEach { it.cancel() }
        loopUntil { jobs.all { it.isCompleted } }
    }

    /** Turns the main looper (and, with a step, the clock) until done holds. */
    protected fun loopUntil(step: Duration = Duration.ZERO, done: () -> Boolean) {
        // The 20 s deadline is wall-clock time, not shadow time, so advancing the clock with a
        // step cannot use it up. Running out throws IllegalStateException("timed out").
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // With a zero step, only tasks that are already due are run; with a step, the shadow
            // clock also moves forward by it on each round.
            if (step.isZero) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
            // Gives the IO threads time to post their next tasks before done is checked again.
            Thread.sleep(2)
        }
    }

    /**
     * Runs the block on the IO dispatcher while this thread turns the main looper, where the GATT
     * callbacks arrive. Once the block is done, await returns its value or rethrows its exception.
     */
    protected fun <T> io(block: suspend CoroutineScope.() -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async(block = block)
        loopUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Connects and sets the reader up as the SDK does: ready, device info, secure board on. */
    protected fun connect(): SessionContext {
        // The stream sends every device-info update; the test only needs the first one.
        val updates = LinkedBlockingQueue<BleDeviceInfo>()
        jobs += CoroutineScope(Dispatchers.IO).launch {
            session.streamRequest(BleDeviceInfo(1, 1, reader.address, reader.name)).collect { updates.add(it) }
        }
        // Each round moves the clock on by 100 ms, so timed steps of the setup can fire.
        loopUntil(Duration.ofMillis(100)) { updates.isNotEmpty() }
        val ready = updates.take()
        assertTrue(ready.isConnected)
        assertEquals(80, ready.batteryLevel)
        // The first state observed is the transport that callers use for RPC traffic.
        val transport = io { session.observeState().first() }
        assertTrue(io { session.checkConnection() })
        return transport
    }

    /**
     * The reader's keys (status: provisioned, SRED DUKPT key in), and in [cloud] its merchant and kernel
     * configuration, under its serial number.
     */
    protected fun provision(cloud: PaymentServices) {
        // Gives the reader one 260-byte injected key, so it counts as provisioned.
        reader.injectedKeys.add(ByteArray(260))
        // Keyed by the serial number "RP450-0001", the same one the reader reports in its device
        // info.
        cloud.addMerchant("RP450-0001", mapOf("id" to "M1", "name" to "Shop", "gateway" to mapOf("merchantId" to "MID-1", "terminalId" to "T1")))
        fun signed(config: String) = mapOf("config" to config, "signature" to "00")
        cloud.addKernelConfig("RP450-0001", mapOf("terminalParameters" to mapOf("elements" to emptyList<Any>()),
            "terminal" to signed("9F1A020840"), "processing" to signed("9F3303E0F8C8"), "entryPoint" to signed("9F6604B6004000"), "version" to "1"))
    }

    /**
     * A chip card's EMV data: its application (4F, label 50), PAN 411111111111111 and [last] (5A), track 2 (57;
     * expiry 2912), cardholder name (5F20), expiry (5F24).
     */
    protected fun chipCard(last: Byte) = byteArrayOf(0x4F, 0x07, 0xA0.toByte(), 0x00, 0x00, 0x00, 0x03, 0x10, 0x10, 0x50, 0x04, 0x56, 0x49, 0x53, 0x41,
        0x5A, 0x08, 0x41, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, last,
        0x57, 0x0C, 0x41, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, last, 0xD2.toByte(), 0x91.toByte(), 0x22, 0x01,
        0x5F, 0x20, 0x03, 0x41, 0x4E, 0x4E, 0x5F, 0x24, 0x03, 0x29, 0x12, 0x31)
}
