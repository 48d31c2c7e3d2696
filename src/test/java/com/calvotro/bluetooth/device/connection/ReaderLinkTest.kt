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
import android.os.SystemClock
import com.calvotro.bluetooth.device.BluetoothDeviceState
import com.calvotro.bluetooth.device.internal.CloverBleManager
import com.calvotro.core.singleton.CommandType
import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.kernel.transaction.dispatch.CommandRequest
import com.calvotro.emv.transaction.command.CloverCommand
import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.tip.rpc.message.PaymentMessage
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
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import standin.CardReaderDevice

/**
 * The reader stand-in behind Robolectric's Bluetooth: its advertisement is the scanner's result,
 * and each GATT connection to its address gets its services; the app's writes reach the reader
 * and its notifications come back on the main looper.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderLinkTest {
    private val context = RuntimeEnvironment.getApplication()
    private val reader = CardReaderDevice()
    private val main = Handler(Looper.getMainLooper())
    /** Runs on the main looper before the reader's notifications for one write go out. */
    private var beforeReply: () -> Unit = {}
    private val manager = CloverBleManager(context)
    private val session = SecureBoardSession(manager, object : BluetoothDeviceState {
        override fun isKeepSBOn() = false
    }, context)
    private val jobs = mutableListOf<Job>()

    @Before
    fun wireReader() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(reader.address)
        shadowOf(device).setName(reader.name)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(
            ScanRecord::class.java, "parseFromBytes", ClassParameter.from(ByteArray::class.java, reader.advertisement()))
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, 1, 0, 0, 0, 127, -50, 0, record, 0))
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadowGatt = shadowOf(gatt)
            reader.services.forEach { service ->
                shadowGatt.addDiscoverableService(service)
                service.characteristics.forEach { shadowGatt.allowCharacteristicNotification(it) }
            }
            val app = shadowGatt.gattCallback
            shadowGatt.gattCallback = object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = app.onConnectionStateChange(g, status, state)
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
                override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
                override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
                @Deprecated("framework") override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
                    app.onCharacteristicRead(g, c, status)
                @Deprecated("framework") override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    val replies = reader.onWrite(c, c.value)
                    app.onCharacteristicWrite(g, c, status)
                    if (replies.isNotEmpty()) main.post {
                        beforeReply()
                        replies.forEach { (out, bytes) -> out.value = bytes; app.onCharacteristicChanged(g, out) }
                    }
                }
            }
            main.post { shadowGatt.notifyConnection(reader.address) }
        }
    }

    @After
    fun stop() {
        jobs.forEach { it.cancel() }
        loopUntil { jobs.all { it.isCompleted } }
    }

    /** Turns the main looper (and, with a step, the clock) until done holds. */
    private fun loopUntil(step: Duration = Duration.ZERO, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            if (step.isZero) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(2)
        }
    }

    private fun <T> io(block: suspend CoroutineScope.() -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async(block = block)
        loopUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Connects and sets the reader up as the SDK does: ready, device info, secure board on. */
    private fun connect(): SessionContext {
        val updates = LinkedBlockingQueue<BleDeviceInfo>()
        jobs += CoroutineScope(Dispatchers.IO).launch {
            session.streamRequest(BleDeviceInfo(1, 1, reader.address, reader.name)).collect { updates.add(it) }
        }
        loopUntil(Duration.ofMillis(100)) { updates.isNotEmpty() }
        val ready = updates.take()
        assertTrue(ready.isConnected)
        assertEquals(80, ready.batteryLevel)
        val transport = io { session.observeState().first() }
        assertTrue(io { session.checkConnection() })
        return transport
    }

    @Test
    fun scanFindsTheReader() {
        val found = io { session.scan().first() }
        assertEquals(reader.address, found.address)
        assertEquals(reader.name, found.modelName)
        assertEquals(false, found.matchesService)
    }

    @Test
    fun connectAndSetupReachReady() {
        val transport = connect()
        val info = transport.header as BleDeviceInfo
        assertEquals("RP450-0001", info.serialNumber)
        assertEquals("2.3.1", info.firmwareVersion)
        assertEquals("1.8.0", info.softwareVersion)
        assertTrue(reader.secureBoardOn)
    }

    @Test
    fun commandFrameRoundTrip() {
        val transport = connect()
        reader.cardData = byteArrayOf(0x5A, 0x02, 0x47, 0x61)
        val reply = Tlv.parse(io {
            transport.encryptPayload(CommandRequest(CommandType.CLOVER_FETCH_CARD_DATA, null).encode())
        })
        assertEquals(CloverCommand.OK.code, reply.findByTag(0xDFCC01)!!.value[0])
        assertArrayEquals(byteArrayOf(0x47, 0x61), reply.findByTag(0x5A)!!.value)
        // The secure board off, the session refuses RPC traffic.
        io { session.disconnect() }
        val refused = io { runCatching { transport.encryptPayload(CommandRequest(CommandType.CLOVER_FETCH_CARD_DATA, null).encode()) } }
        assertEquals(SecurityViolationException.ViolationReason.TRANSFER,
            (refused.exceptionOrNull() as SecurityViolationException).reason)
    }

    @Test
    fun multipartSplitAndTimeout() {
        connect()
        val blob = ByteArray(10000) { it.toByte() }
        val reply = PaymentMessage.parse(io {
            manager.exchangeRpc(PaymentMessage(PaymentMessage.Type.VERIFY_TBLOB_AND_SET_TIME, blob).toBytes())
        })
        assertEquals(listOf(4088, 4088, 1848), reader.multipartChunks.map { it.size })
        assertArrayEquals(blob, reader.timeBlob)
        assertEquals(PaymentMessage.Status.SUCCESS, reply.status)
        assertEquals(1, reply.payload[0].toInt())
        // A reply that comes only once the 60 s wait has run out is a timeout.
        beforeReply = { Thread.sleep(300); ShadowSystemClock.advanceBy(Duration.ofSeconds(60)) }
        val late = io { runCatching { manager.exchangeRpc(PaymentMessage(PaymentMessage.Type.CLOVER_GET_BUILD_VERSION, byteArrayOf(0)).toBytes()) } }
        assertEquals(SecurityViolationException.ViolationReason.TIMEOUT,
            (late.exceptionOrNull() as SecurityViolationException).reason)
        assertTrue(SystemClock.uptimeMillis() >= 60_000)
    }
}
