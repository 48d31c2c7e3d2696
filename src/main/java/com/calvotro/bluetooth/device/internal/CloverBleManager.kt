/*
 * Talks to a Bluetooth LE peripheral through the Nordic BleManager. Service discovery stores GATT
 * characteristics in fields, and initialize then turns on notifications for them. An RPC request
 * is framed with an 8-byte little-endian header (function id, content length) and written to
 * rpcWriteCharacteristic. The reply notifications are reassembled and handed through rpcInQueue to
 * the waiting awaitRpcResponse. Control commands follow the same pattern through sbControlQueue.
 * Replies are matched to requests only by arrival order, so each path allows just one request in
 * flight at a time.
 */
package com.calvotro.bluetooth.device.internal

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.SystemClock
import android.util.Log
import com.calvotro.bluetooth.device.protocol.CommandFrame
import com.calvotro.bluetooth.device.protocol.GattUuids
import com.calvotro.bluetooth.device.protocol.ProtocolConstants
import com.calvotro.bluetooth.device.security.TipPolicy
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.tip.rpc.message.PaymentMessage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.map
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.data.Data

/**
 * A single instance means every caller shares the characteristic fields, the reassembly buffer and
 * both response queues.
 */
@Singleton
class CloverBleManager @Inject constructor(
    context: Context,
) : BleManager<BleManagerCallbacks>(context) {

    /**
     * Nordic calls isRequiredServiceSupported during discovery and initialize afterwards. This
     * callback fills the outer class's characteristic fields, which all later requests read.
     */
    private inner class DeviceGattCallback : BleManagerGattCallback() {
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            // When the short service is present, this returns true at once without assigning any
            // characteristic field. hasService() then reports true.
            service = gatt.getService(GattUuids.shortServiceUuid)
            if (service != null) {
                return true
            }
            // A missing service is skipped without error. Only the two RPC characteristics take
            // part in the final return, so the battery, device-info and control fields may stay
            // null.
            gatt.getService(GattUuids.updateServiceUuid)?.let {
                rpcNotifyCharacteristic = it.getCharacteristic(GattUuids.writeCharUuid)
                rpcWriteCharacteristic = it.getCharacteristic(GattUuids.progressCharUuid)
                sbControlNotifyCharacteristic = it.getCharacteristic(GattUuids.controlCharUuid)
                controlCharacteristic = it.getCharacteristic(GattUuids.notifyCharUuid)
            }
            gatt.getService(GattUuids.batteryServiceUuid)?.let {
                batteryCharacteristic = it.getCharacteristic(GattUuids.batteryLevelUuid)
            }
            gatt.getService(GattUuids.deviceInfoServiceUuid)?.let {
                serialNumberCharacteristic = it.getCharacteristic(GattUuids.manufacturerNameUuid)
                firmwareVersionCharacteristic = it.getCharacteristic(GattUuids.modelNumberUuid)
                hardwareVersionCharacteristic = it.getCharacteristic(GattUuids.serialNumberUuid)
                statusCharacteristic = it.getCharacteristic(GattUuids.firmwareRevisionUuid)
            }
            // The properties must equal PROPERTY_NOTIFY (0x10) exactly. For example, 0x12 (read
            // plus notify) gives false, and a null characteristic also gives false.
            var writeFlags = rpcNotifyCharacteristic?.properties?.also {
                Log.d("a", String.format("props: 0x%08x", it))
            }?.let { it == BluetoothGattCharacteristic.PROPERTY_NOTIFY }
                ?.also { Log.d("a", "Checking if services are supported char=$rpcNotifyCharacteristic, writeRequest=$it") } ?: false
            // This test passes only for exactly PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE (0x08
            // or 0x04, which is 0x0C). For example, 0x0E with read added fails. If the
            // characteristic is null this block is skipped, and the null check in the return
            // decides instead.
            rpcWriteCharacteristic?.properties?.also {
                Log.d("a", String.format("props: 0x%08x", it))
            }?.let { writeFlags && it == (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) }
                ?.also {
                    writeFlags = it
                    Log.d("a", "Checking if services are supported char=$rpcWriteCharacteristic, writeRequest=$it")
                }
            return rpcWriteCharacteristic != null && rpcNotifyCharacteristic != null && writeFlags
        }

        /**
         * Nordic queues requests and runs them in order, so the MTU request finishes before either
         * notification enable.
         */
        override fun initialize() {
            Log.d("a", "initialize")
            // The granted MTU is only logged and is not stored anywhere.
            requestMaxMtu().with { device, i -> logMtu(device, i) }.enqueue()
            enableSbControlNotifications()
            enableRpcNotifications()
        }

        private fun logMtu(bluetoothDevice: BluetoothDevice, i: Int) {
            Log.d("a", "MTU MAX$i")
        }

        override fun onDeviceReady() {
            super.onDeviceReady()
            Log.d("a", "onDeviceReady")
        }

        override fun onManagerReady() {
            super.onManagerReady()
            Log.d("a", "onManagerReady")
        }

        /**
         * The reassembly state and characteristic fields are left as they are on disconnect.
         */
        override fun onDeviceDisconnected() {
            Log.d("a", "onDeviceDisconnected")
        }
    }

    private val logTag = "a"
    private val gattCallback = DeviceGattCallback()

    override fun getGattCallback(): BleManagerGattCallback = gattCallback

    private fun onEnableRpcNotificationData(device: BluetoothDevice, data: Data) {
        Log.d(logTag, "Enable rpc notification data received$data")
    }

    /**
     * This reassembly state is shared across notifications. A null packetBuffer means the next
     * notification must start a new message with an 8-byte header. expectedSize is the content
     * length taken from that header.
     */
    private var expectedSize: Int = 0
    private var packetBuffer: ByteArrayOutputStream? = null
    /**
     * A SynchronousQueue has no capacity. An offer succeeds only while a thread is blocked in
     * poll, so a reply that arrives with no request waiting is dropped.
     */
    private val rpcInQueue = SynchronousQueue<ByteArray>()

    /**
     * Appends notifications until the buffer holds expectedSize + 8 bytes, then passes the whole
     * message to the waiting request. For example, a header announcing 600 bytes arrives in
     * notifications of 244, 244 and 120 bytes. The buffer reaches 608 = 600 + 8 on the third one.
     */
    private fun onRpcInDataReceived(device: BluetoothDevice, data: Data) {
        val packetData = data.value ?: return
        Log.d(logTag, "onRpcInDataReceived, data= ${AidUtils.toHex(packetData)}")

        try {
            val pos = packetBuffer
            if (pos == null) {
                packetBuffer = ByteArrayOutputStream()
                // A first notification shorter than 8 bytes resets the buffer. Control falls
                // through to the offer step with nothing to send, so it only logs "Unexpected
                // data".
                if (packetData.size >= 8) {
                    val buf = ByteBuffer.wrap(packetData, 0, 8).order(ByteOrder.LITTLE_ENDIAN)
                    val func = buf.int
                    expectedSize = buf.int
                    Log.d(logTag, "Got first packet, funcId=$func, size=$expectedSize")
                    packetBuffer?.write(packetData)
                    // Until the announced size is reached, the method returns and keeps the buffer
                    // for the next notification.
                    if ((packetBuffer?.size() ?: 0) != expectedSize + 8) return
                } else {
                    Log.w(logTag, "First packet too small!")
                    packetBuffer = null
                }
            } else {
                pos.write(packetData)
                if (pos.size() != expectedSize + 8) return
            }
        } catch (e: Exception) {
            packetBuffer = null
        }
        val resultArray = packetBuffer?.toByteArray()
        // This blocks the notification callback thread for up to 3 seconds while it waits for a
        // poller.
        val pushResult = resultArray != null && rpcInQueue.offer(resultArray, 3, TimeUnit.SECONDS)
        // The state is reset after every completed, dropped or failed message, so the next
        // notification is read as a new header.
        packetBuffer = null
        expectedSize = 0
        if (!pushResult) {
            Log.w(logTag, "Unexpected data received, ignoring")
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onEnableSbControlNotificationData(device: BluetoothDevice, data: Data) {
        Log.d(logTag, "Enable SB control notification data received$data")
    }

    /**
     * Control replies are not reassembled. Each notification is one whole reply, offered for up to
     * 1 second.
     */
    private val sbControlQueue = SynchronousQueue<ByteArray>()

    private fun onSbControlDataReceived(device: BluetoothDevice, data: Data) {
        val packetData = data.value ?: return
        sbControlQueue.offer(packetData, 1, TimeUnit.SECONDS)
    }

    // callbackFlow bridges the imperative Nordic BleManager callback into a Flow.
    // awaitClose is the suspendable cleanup block that runs when the flow collector
    // is cancelled — it calls disableNotifications and unregisters nothing else.
    fun batteryLevelFlow(): Flow<Int> = callbackFlow {
        // When not connected, the flow closes with PaymentException if its scope is still active,
        // and otherwise ends without emitting.
        if (!isConnected) {
            if (isActive) {
                throw PaymentException()
            }
            return@callbackFlow
        }
        // The current level is emitted before notifications start. A failed read ends the flow
        // with that error.
        val level = readBatteryLevelAsync().getOrThrow()
        send(level)
        setNotificationCallback(batteryCharacteristic).with { _, data ->
            Log.d(logTag, "Battery Level update: ${TipPolicy.parseBatteryLevel(data)}")
            // send suspends but this callback is not a coroutine, so each update is sent from a
            // coroutine launched in the producer scope.
            if (isActive) launch { send(TipPolicy.parseBatteryLevel(data)) }
        }
        enableNotifications(batteryCharacteristic).enqueue()
        Log.d(logTag, "Enable battery notification")
        awaitClose {
            Log.d(logTag, "Disabling Battery Notification")
            disableNotifications(batteryCharacteristic).enqueue()
        }
    }

    /**
     * getStringValue(0) decodes the whole value from offset 0. The result is null when the
     * characteristic has no value.
     */
    suspend fun readSerialNumber(): Result<String?> =
        readCharacteristicAsync(serialNumberCharacteristic).map { it.getStringValue(0) }

    suspend fun readFirmwareVersion(): Result<String?> =
        readCharacteristicAsync(firmwareVersionCharacteristic).map { it.getStringValue(0) }

    suspend fun readHardwareVersion(): Result<String?> =
        readCharacteristicAsync(hardwareVersionCharacteristic).map { it.getStringValue(0) }

    /**
     * Keeps only the text before the first space, for example "1.2.3 build7" becomes "1.2.3". A
     * null value gives "N/A".
     */
    suspend fun readSoftwareVersion(): Result<String> =
        readCharacteristicAsync(statusCharacteristic).map { data ->
            data.getStringValue(0)?.let { it.split(" ")[0] } ?: "N/A"
        }

    suspend fun readBatteryLevelAsync(): Result<Int> =
        readCharacteristicAsync(batteryCharacteristic).map { data ->
            Log.d(logTag, "Battery Level ${TipPolicy.parseBatteryLevel(data)}")
            TipPolicy.parseBatteryLevel(data)
        }

    /**
     * Turns the Nordic success and fail callbacks into one suspension. The isActive checks keep a
     * late callback from resuming an already-finished continuation. runCatching turns the plain
     * Exception from the fail callback into Result.failure.
     */
    private suspend fun readCharacteristicAsync(characteristic: BluetoothGattCharacteristic?): Result<Data> = runCatching {
        suspendCancellableCoroutine<Data> { continuation ->
            readCharacteristic(characteristic)
                .with(DataReceivedCallback { _, data ->
                    if (continuation.isActive) continuation.resumeWith(Result.success(data))
                })
                .fail(FailCallback { _, _ ->
                    if (continuation.isActive) continuation.resumeWith(Result.failure(Exception()))
                })
                .enqueue()
        }
    }

    /**
     * These fields are set during discovery in isRequiredServiceSupported and are read by every
     * request method.
     */
    private var service: BluetoothGattService? = null
    private var rpcNotifyCharacteristic: BluetoothGattCharacteristic? = null
    private var rpcWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var controlCharacteristic: BluetoothGattCharacteristic? = null
    private var sbControlNotifyCharacteristic: BluetoothGattCharacteristic? = null
    private var batteryCharacteristic: BluetoothGattCharacteristic? = null
    private var serialNumberCharacteristic: BluetoothGattCharacteristic? = null
    private var firmwareVersionCharacteristic: BluetoothGattCharacteristic? = null
    private var hardwareVersionCharacteristic: BluetoothGattCharacteristic? = null
    private var statusCharacteristic: BluetoothGattCharacteristic? = null
    private var pairingReceiver: BroadcastReceiver? = null

    /**
     * sendControlCommand runs on this dispatcher because awaitSbControlResponse blocks its thread
     * for up to 60 seconds.
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Fails with TRANSFER when no control characteristic was found. split() lets Nordic break a
     * frame longer than the MTU into several writes.
     */
    suspend fun sendControlCommand(frame: CommandFrame): ByteArray {
        return withContext(ioDispatcher) {
            val controlChar = controlCharacteristic
                ?: throw SecurityViolationException(SecurityViolationException.ViolationReason.TRANSFER)
            Log.d("a", "Control packet -> [write] data: ${frame.command.name} : ${AidUtils.toHex(frame.payload)}")
            writeCharacteristic(controlChar, frame.toWireBytes()).split().await()
            // DFU_MODE gets a fixed "1" reply without waiting. Every other command waits for one
            // notification on the control channel.
            when (frame.command) {
                CommandFrame.Command.DFU_MODE -> "1".toByteArray()
                else -> awaitSbControlResponse()
            }
        }
    }

    /**
     * Input of at least 3 bytes whose second byte is a known PaymentMessage type is parsed and
     * routed by type. Anything else is forwarded unchanged as an AMADIS_KERNEL_RPC packet.
     * sendPacket blocks the calling thread, and this function does not change dispatcher.
     */
    suspend fun exchangeRpc(message: ByteArray): ByteArray {
        if (message.size >= 3 && PaymentMessage.Type.fromCode(message[1]) != null) {
            val m = PaymentMessage.parse(message)
            // A cancel sends STOP "1", "0", "1" one after another. last() keeps the third reply,
            // and a failure in any of them produces a FAILED message with no payload.
            if (m.type == PaymentMessage.Type.CANCEL) {
                val result = runCatching {
                    flow {
                        emit(sendControlCommand(CommandFrame(CommandFrame.Command.STOP, "1".toByteArray())))
                        emit(sendControlCommand(CommandFrame(CommandFrame.Command.STOP, "0".toByteArray())))
                        emit(sendControlCommand(CommandFrame(CommandFrame.Command.STOP, "1".toByteArray())))
                    }.last()
                }
                return if (result.isSuccess) {
                    PaymentMessage(m.type, PaymentMessage.Status.SUCCESS, result.getOrThrow()).toBytes()
                } else {
                    PaymentMessage(m.type, PaymentMessage.Status.FAILED, null).toBytes()
                }
            } else if (!m.type.isMultipart) {
                val result = sendPacket(m.type.code.toInt(), m.payload)
                return PaymentMessage(m.type, PaymentMessage.Status.SUCCESS, result).toBytes()
            } else {
                val result = sendMultipart(m.type.code.toInt(), m.payload)
                return PaymentMessage(m.type, PaymentMessage.Status.SUCCESS, result).toBytes()
            }
        }
        return sendPacket(PaymentMessage.Type.AMADIS_KERNEL_RPC.code.toInt(), message)
    }

    // asFlow().map{}.last() sends each 4080-byte chunk through sendPacket in order;
    // only the response to the last chunk is kept.
    private suspend fun sendMultipart(functionId: Int, message: ByteArray): ByteArray {
        // Each 4080-byte chunk gets an 8-byte header here, giving 4088 bytes, the largest content
        // buildPacket accepts. buildPacket then adds its own header for a 4096-byte packet.
        val chunkSize = 4080
        val chunkResults = TipPolicy.splitIntoChunks(message, chunkSize).asFlow().map { chunk ->
            val paddedChunk = ByteBuffer.allocate(8 + chunk.size).order(ByteOrder.LITTLE_ENDIAN).apply {
                putInt(functionId)
                // Every chunk header carries the total message size, not the chunk size. For
                // example, a 9000-byte message goes as chunks of 4080, 4080 and 840, each headed
                // with 9000.
                putInt(message.size)
                put(chunk)
            }.array()
            sendPacket(PaymentMessage.Type.CLOVER_MULTIPART_RPC_IN.code.toInt(), paddedChunk)
        }.last()
        val baos = ByteArrayOutputStream()
        // The first int of the last reply is skipped. The second is the total result size, and the
        // data follows from offset 8.
        val rpcResultBuffer = ByteBuffer.wrap(chunkResults).order(ByteOrder.LITTLE_ENDIAN)
        rpcResultBuffer.int
        val expectedResultSize = rpcResultBuffer.int
        if (expectedResultSize < 0) {
            throw IOException("Invalid multipart total size")
        }
        baos.write(chunkResults, 8, chunkResults.size - 8)
        val remaining = expectedResultSize - baos.size()
        if (remaining < 0) {
            throw IOException("Multipart data sent exceeded expectations, expected $expectedResultSize but now have ${baos.size()}")
        }
        val result = baos.toByteArray()
        // If bytes are still missing, one request with function 78 and the function id as payload
        // is sent. The reply's first 8 bytes are dropped and the rest is appended. For example,
        // with 6000 expected and 4000 received, remaining is 2000 and exactly one extra request is
        // made.
        return if (remaining > 0) {
            val buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
            buf.putInt(functionId)
            val continuation = sendPacket(78, buf.array())
            result + continuation.copyOfRange(8, continuation.size)
        } else {
            result
        }
    }

    /**
     * The steps run in order: pick a timeout, frame the message, write and block for the reply,
     * strip the reply header, then check it for error markers.
     */
    private fun sendPacket(functionId: Int, message: ByteArray): ByteArray {
        val timeout = mapTimeout(functionId)
        val packet = buildPacket(functionId, message)
        val response = writeAndAwaitResponse(rpcWriteCharacteristic, timeout, packet)
        val responseData = parsePacket(response)
        return verifyResponse(responseData)
    }

    /**
     * The three listed types wait up to 120 s and all others up to 60 s.
     */
    private fun mapTimeout(functionId: Int): Long = when (functionId) {
        PaymentMessage.Type.AMADIS_KERNEL_RPC.code.toInt(),
        PaymentMessage.Type.CLOVER_MULTIPART_RPC_IN.code.toInt(),
        PaymentMessage.Type.CLOVER_READ_CERT_CHAIN.code.toInt() -> 120000L
        else -> 60000L
    }

    /**
     * The layout is the function id as a little-endian int, then the content length, then the
     * content. The content is written at offset 8 first and the header at 0 afterwards. For
     * example, function 5 with 3 content bytes gives 05 00 00 00 03 00 00 00 followed by the
     * content, 11 bytes in all.
     */
    private fun buildPacket(functionId: Int, message: ByteArray): ByteArray {
        if (message.size > 4088) {
            Log.w(logTag, "[write] error, content too large: ${message.size} bytes")
            throw UnsupportedOperationException("Output data too large")
        }
        val buffer = ByteBuffer.allocate(8 + message.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            position(8)
            put(message)
            position(0)
            putInt(functionId)
            putInt(message.size)
        }.array()
        Log.d(logTag, "[write] functionId: $functionId, packet size: ${buffer.size} bytes, content size: ${message.size} bytes")
        return buffer
    }

    @Synchronized
    private fun writeAndAwaitResponse(char: BluetoothGattCharacteristic?, timeout: Long, packet: ByteArray): ByteArray {
        if (char == null) {
            throw SecurityViolationException(SecurityViolationException.ViolationReason.TRANSFER)
        }
        synchronized(char) {
            Log.d(logTag, "DataPacket -> [write] data: ${AidUtils.toHex(packet)}")
            writeCharacteristic(char, packet).split().await()
            return awaitRpcResponse(timeout)
        }
    }

    /**
     * A poll that returns after more than timeout - 100 ms counts as TIMEOUT even if data came
     * back. With 60000 ms, a reply at 59950 ms is rejected. An interrupted poll, a null result or
     * an empty result gives UNKNOWN.
     */
    private fun awaitRpcResponse(timeout: Long): ByteArray {
        val start = SystemClock.uptimeMillis()
        val queueResult = try {
            rpcInQueue.poll(timeout, TimeUnit.MILLISECONDS)
        } catch (t: Exception) {
            t.printStackTrace()
            throw SecurityViolationException(SecurityViolationException.ViolationReason.UNKNOWN)
        }
        if (SystemClock.uptimeMillis() - start > timeout - 100) {
            throw SecurityViolationException(SecurityViolationException.ViolationReason.TIMEOUT)
        }
        Log.d(logTag, "read result=${Arrays.toString(queueResult)}")
        if (queueResult == null || queueResult.isEmpty()) {
            throw SecurityViolationException(SecurityViolationException.ViolationReason.UNKNOWN)
        }
        return queueResult
    }

    /**
     * This follows the same rules as awaitRpcResponse with a fixed 60-second limit, so a reply
     * after 59900 ms is treated as a timeout.
     */
    private fun awaitSbControlResponse(): ByteArray {
        val timeout = 60000L
        val start = SystemClock.uptimeMillis()
        val queueResult = try {
            sbControlQueue.poll(timeout, TimeUnit.MILLISECONDS)
        } catch (t: Exception) {
            t.printStackTrace()
            throw SecurityViolationException(SecurityViolationException.ViolationReason.UNKNOWN)
        }
        if (SystemClock.uptimeMillis() - start > timeout - 100) {
            throw SecurityViolationException(SecurityViolationException.ViolationReason.TIMEOUT)
        }
        Log.d(logTag, "[SbCtrl] read result=${Arrays.toString(queueResult)}")
        if (queueResult == null || queueResult.isEmpty()) {
            throw SecurityViolationException(SecurityViolationException.ViolationReason.UNKNOWN)
        }
        return queueResult
    }

    /**
     * The header length must fit inside the response, and bytes past it are dropped. For example,
     * a 20-byte response announcing 10 bytes of content yields those 10 bytes, and the last 2 are
     * ignored.
     */
    private fun parsePacket(response: ByteArray): Pair<Int, ByteArray> {
        val baos = ByteArrayOutputStream()
        if (response.size < 8) {
            throw SecurityViolationException(SecurityViolationException.ViolationReason.UNKNOWN)
        }
        val header = ByteBuffer.wrap(response, 0, 8).order(ByteOrder.LITTLE_ENDIAN)
        val functionId = header.int
        val contentSize = header.int
        if (contentSize < 0 || contentSize > response.size - 8) {
            throw SecurityViolationException(SecurityViolationException.ViolationReason.UNKNOWN)
        }
        baos.write(response, 8, contentSize)
        val content = baos.toByteArray()
        Log.v(logTag, "[read] functionId: $functionId, rpc packet size: ${response.size} bytes, content size: $contentSize bytes")
        Log.d(logTag, "read result=${AidUtils.toHex(content)}")
        return Pair(functionId, content)
    }

    /**
     * Only function id 0 whose content exactly equals one of the four ProtocolConstants markers
     * becomes a SecurityViolationException with the matching reason. All other content, including
     * other payloads with id 0, is returned unchanged.
     */
    private fun verifyResponse(responseData: Pair<Int, ByteArray>): ByteArray {
        val functionId = responseData.first
        val data = responseData.second
        if (functionId == 0) {
            when {
                data.contentEquals(ProtocolConstants.getStartMarker()) ->
                    throw SecurityViolationException(SecurityViolationException.ViolationReason.TAMPER)
                data.contentEquals(ProtocolConstants.getEndMarker()) ->
                    throw SecurityViolationException(SecurityViolationException.ViolationReason.ROLLBACK)
                data.contentEquals(ProtocolConstants.getAckPrefix()) ->
                    throw SecurityViolationException(SecurityViolationException.ViolationReason.DENIED)
                data.contentEquals(ProtocolConstants.getNakPrefix()) ->
                    throw SecurityViolationException(SecurityViolationException.ViolationReason.NOT_PROVISIONED)
            }
        }
        return data
    }

    /**
     * Registers a PairingReceiver for the system PAIRING_REQUEST broadcast and keeps it so
     * unregisterPairingReceiver can remove it.
     */
    fun registerPairingReceiver(address: String?) {
        val receiver = PairingReceiver(address).also { pairingReceiver = it }
        context.registerReceiver(receiver, IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST"))
    }

    /**
     * Clears the stored receiver, so a second call does nothing.
     */
    fun unregisterPairingReceiver() {
        pairingReceiver?.let { context.unregisterReceiver(it) }
        pairingReceiver = null
    }

    /**
     * This is true only when discovery took the short-service path.
     */
    fun hasService(): Boolean = service != null

    /**
     * Bonding is queued like any other request; the queue goes on once the device is bonded.
     */
    public override fun createBond(): Request = super.createBond().also { enqueue(it) }

    /**
     * The notification enables written before bonding may be refused by the reader, so they are
     * written again once it is bonded.
     */
    fun continueAfterBond() {
        // Enables notifications in the same order as initialize: the control channel first, then
        // RPC.
        enableSbControlNotifications()
        enableRpcNotifications()
    }

    /**
     * Only 512 is requested, and the size actually granted is logged in initialize.
     */
    private fun requestMaxMtu() = requestMtu(512)

    /**
     * The enable callback only logs. Every later notification on this characteristic goes to
     * onRpcInDataReceived for reassembly.
     */
    private fun enableRpcNotifications() {
        enableNotifications(rpcNotifyCharacteristic).with { device, data ->
            onEnableRpcNotificationData(device, data)
        }.enqueue()
        setNotificationCallback(rpcNotifyCharacteristic).with { device, data ->
            onRpcInDataReceived(device, data)
        }
    }

    /**
     * Notifications on this characteristic go to onSbControlDataReceived, which serves
     * awaitSbControlResponse.
     */
    private fun enableSbControlNotifications() {
        enableNotifications(sbControlNotifyCharacteristic).with { device, data ->
            onEnableSbControlNotificationData(device, data)
        }.enqueue()
        setNotificationCallback(sbControlNotifyCharacteristic).with { device, data ->
            onSbControlDataReceived(device, data)
        }
    }
}
