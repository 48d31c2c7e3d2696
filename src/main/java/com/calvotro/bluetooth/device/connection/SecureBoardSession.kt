/*
 * Connects to a payment device's secure board over BLE, exposes it as a session transport and
 * installs firmware updates on it. scan and streamResponses find advertising devices.
 * streamRequest connects through the injected manager, and BleCallbacks turns GATT events into
 * device info. observeState then wraps cached or freshly read info in a GattTransport whose
 * transfer sends control frames directly and sends other traffic only while sessionOpen is set.
 * checkConnection and disconnect flip that flag with SB_CONN commands. streamEvents verifies the
 * firmware, then runs either a DFU service transfer (C600) or an encrypted chunked flash through
 * bootloader mode (C600_SB).
 */
package com.calvotro.bluetooth.device.connection

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.ParcelUuid
import android.util.Log
import com.calvotro.bluetooth.device.BluetoothDeviceState
import com.calvotro.bluetooth.device.internal.CloverBleManager
import com.calvotro.bluetooth.device.internal.DfuService
import com.calvotro.bluetooth.device.protocol.CommandFrame
import com.calvotro.bluetooth.device.protocol.GattTransport
import com.calvotro.bluetooth.device.protocol.GattUuids
import com.calvotro.bluetooth.device.security.FirmwareUtils
import com.calvotro.bluetooth.device.security.SignatureVerifier
import com.calvotro.payment.api.error.AbortException
import com.calvotro.payment.api.error.ConnectionException
import com.calvotro.payment.api.error.ErrorType
import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.api.error.UnknownPaymentException
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.OtaInfo
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.model.ProcessUpdate.ProcessErrorCode
import com.calvotro.payment.model.ProcessUpdate.ProcessException
import com.calvotro.payment.model.ProcessUpdate.ProcessStep
import com.calvotro.payment.model.ProcessUpdate.ProgressInfo
import com.calvotro.payment.api.session.FlowPaymentSession
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.tip.rpc.message.PaymentMessage
import com.calvotro.sdk.gosdk.cs.R
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipFile
import javax.inject.Inject
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.timeout
import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

/**
 * Secure board session over BLE: connection, device info and firmware updates.
 */
class SecureBoardSession @Inject constructor(
    private val bleManager: CloverBleManager,
    private val deviceState: BluetoothDeviceState,
    private val context: Context
) : FlowPaymentSession {

    private val logTag: String = "a"

    override val sessionId: Any = Unit

    @Volatile
    private var sessionOpen: Boolean = false

    /**
     * Filled by observeState on its first run after connecting and reset to null by
     * BleCallbacks.onDeviceDisconnected, so the characteristics are read again after each
     * reconnect.
     */
    private var deviceInfo: BleDeviceInfo? = null

    /**
     * The timeout restarts with every emitted device, so the flow fails only after timeoutMs pass
     * with no scan result (5000 means five silent seconds). Cancelling the flow stops the scan
     * through scan's awaitClose.
     */
    override fun streamResponses(timeoutMs: Long): Flow<BleDeviceInfo> =
        scan()
            .timeout(timeoutMs.toDuration(DurationUnit.MILLISECONDS))

    /**
     * Connection events reach this flow only through BleCallbacks, which sends device info into
     * the callbackFlow channel or closes it with an error. Each emitted info starts its own inner
     * flow in flatMapMerge, and earlier inner flows keep running alongside it.
     */
    override fun streamRequest(deviceInfo: BleDeviceInfo): Flow<BleDeviceInfo> =
        callbackFlow {
            // Callbacks and the pairing receiver are installed before connect is enqueued, so no
            // early connection or bonding event is missed.
            bleManager.setGattCallbacks(BleCallbacks(this, this@SecureBoardSession))
            bleManager.registerPairingReceiver(deviceInfo.address)
            val macAddress = deviceInfo.address
            // An invalid address throws before any connect is enqueued. The onCompletion below then
            // unregisters the pairing receiver and the error propagates.
            if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                throw UnknownPaymentException()
            }
            val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
            bleManager
                .connect(bluetoothDevice)
                .useAutoConnect(false)
                .enqueue()
            // Keeps the producer open until the collector cancels or a callback closes the
            // channel; either way a disconnect is enqueued.
            awaitClose { bleManager.disconnect().enqueue() }
        }.onCompletion {
            // onCompletion runs on normal end, on error and on cancellation, including the early
            // throw for a bad address, so the pairing receiver is always released.
            bleManager.unregisterPairingReceiver()
        }.flatMapMerge { info ->
            // Without the battery service, battery updates come from the manager's own flow
            if (info.hasBattery && !bleManager.hasService()) {
                // Each battery value overwrites batteryLevel on the same info object and re-emits
                // it, so every emission is that one instance.
                bleManager.batteryLevelFlow().map { level -> info.apply { batteryLevel = level } }
            } else {
                flowOf(info)
            }
        }

    /**
     * Emits nothing while disconnected and emits at most one transport otherwise; after the first
     * successful run the cached info skips all GATT reads.
     */
    override fun observeState(): Flow<SessionContext> = flow {
        if (!bleManager.isConnected()) {
            return@flow
        }
        val cachedInfo = deviceInfo
        if (cachedInfo != null) {
            // transfer is captured as the transport's send function, so traffic from the session
            // goes through the command-or-RPC routing below.
            emit(GattTransport(cachedInfo) { data -> transfer(data) })
            return@flow
        }
        val fetchedInfo = fetchDeviceInfo()
        deviceInfo = fetchedInfo
        emit(GattTransport(fetchedInfo) { data -> transfer(data) })
    }

    /**
     * Off comes first so the board is reconnected from a known state. The off step is skipped
     * while disconnected or when deviceState keeps it on. The on step throws ConnectionException
     * when the link is down, and the result is true only when the board replies "1".
     */
    override suspend fun checkConnection(): Boolean {
        turnSecureBoardOff()
        return turnSecureBoardOn()
    }

    override suspend fun disconnect() {
        turnSecureBoardOff()
    }

    override fun streamEvents(
        session: SessionContext,
        model: DeviceModel,
        otaInfo: OtaInfo
    ): Flow<ProcessUpdate.ProgressInfo> = updateFirmware(otaInfo, session, model)

    private suspend fun turnSecureBoardOn(): Boolean {
        if (!bleManager.isConnected()) {
            throw ConnectionException()
        }
        val response = bleManager.sendControlCommand(
            CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "1".toByteArray())
        )
        // The reply is read as a string, so only exactly "1" opens the session; "0", an empty
        // reply or any other text leaves transfer refusing RPC traffic.
        sessionOpen = String(response) == "1"
        Log.w(logTag, "Secure board session open: $sessionOpen")
        return sessionOpen
    }

    /**
     * Returns without touching sessionOpen when there is no link or when the board must stay on.
     */
    private suspend fun turnSecureBoardOff() {
        if (!bleManager.isConnected() || deviceState.isKeepSBOn()) {
            return
        }
        // A failed off command is only logged, and the flag below is still cleared. From then on
        // transfer rejects RPC traffic until turnSecureBoardOn succeeds again.
        runCatching {
            bleManager.sendControlCommand(
                CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "0".toByteArray())
            )
        }.onFailure { Log.e(logTag, "Failed to turn SB off", it) }
        sessionOpen = false
        Log.w(logTag, "Secure board session open: $sessionOpen")
    }

    private suspend fun fetchDeviceInfo(): BleDeviceInfo {
        Log.d(logTag, "getting DeviceInfo")
        // Each read has its own fallback, "N/A" for text and -1 for battery, so a partial read
        // still yields an info object. The reads run one after another in this order.
        val hardwareVersion = bleManager.readHardwareVersion().getOrDefault("N/A")
        val batteryLevel = bleManager.readBatteryLevelAsync().getOrDefault(-1)
        val firmwareVersion = bleManager.readFirmwareVersion().getOrDefault("N/A")
        val serialNumber = bleManager.readSerialNumber().getOrDefault("N/A")
        val softwareVersion = bleManager.readSoftwareVersion().getOrDefault("N/A")
        Log.d(logTag, "Fetched BLE DeviceInfo")
        val bluetoothDevice = bleManager.getBluetoothDevice()
        val bleInfo = BleDeviceInfo(
            companyId = 0x504,
            serviceUuid = 0x630E,
            address = bluetoothDevice?.address,
            modelName = bluetoothDevice?.name,
            isBonded = true
        ).apply {
            this.hardwareVersion = hardwareVersion
            this.batteryLevel = batteryLevel
            this.firmwareVersion = firmwareVersion
            this.serialNumber = serialNumber
            this.softwareVersion = softwareVersion
            this.hasService = bleManager.hasService()
            // Fetched only over a live link (observeState), as onDeviceReady reports it.
            this.isConnected = bleManager.isConnected()
        }
        return bleInfo
    }

    /**
     * Steps are: session off, bootloader on, session on. The results of the first two sends are
     * ignored, and only the last one decides the return value.
     */
    private suspend fun enterBootloaderMode(session: SessionContext): Boolean {
        sendCommand(session, CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "0".toByteArray()))
        sendCommand(session, CommandFrame(command = CommandFrame.Command.BOOTLOADER_MODE, payload = "1".toByteArray()))
        return sendCommand(session, CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "1".toByteArray()))
    }

    /**
     * runCatching turns any exception from either send into a failed Result. The success value is
     * the result of the BOOTLOADER_MODE "0" send.
     */
    private suspend fun exitBootloaderMode(session: SessionContext): Result<Boolean> = runCatching {
        sendCommand(session, CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "0".toByteArray()))
        sendCommand(session, CommandFrame(command = CommandFrame.Command.BOOTLOADER_MODE, payload = "0".toByteArray()))
    }

    /**
     * The frame's wire bytes go through session.encryptPayload, and the result is true only when
     * the returned bytes equal the frame's own payload. A null payload, as DFU_MODE uses, makes
     * the comparison null and so false.
     */
    private suspend fun sendCommand(session: SessionContext, command: CommandFrame): Boolean {
        val encrypted = session.encryptPayload(command.toWireBytes())
        return command.payload?.contentEquals(encrypted) == true
    }

    private suspend fun sendFlashCommand(session: SessionContext, value: Int): Boolean {
        // The buffer is 16 bytes little-endian; three ints fill the first 12 and the last 4 stay
        // zero. For value 131072 the third int is written as 00 00 02 00.
        val buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(-1056608686)
        buffer.putInt(2)
        buffer.putInt(value)
        Log.d(logTag, "Sending OTA flash command")
        val otaPacket = PaymentMessage(
            PaymentMessage.Type.CLOVER_SB_FIRMWARE_UPDATE,
            buffer.array()
        ).toBytes()
        val encrypted = session.encryptPayload(otaPacket)
        // The encrypted exchange result is parsed as a PaymentMessage, and success needs a
        // non-empty payload equal to replyBytes.
        val responsePayload = PaymentMessage.parse(encrypted).payload
        return responsePayload.isNotEmpty() && replyBytes.contentEquals(responsePayload)
    }

    private suspend fun sendChunks(
        session: SessionContext,
        firmwareData: ByteArray,
        onChunkSent: suspend (Int) -> Unit
    ): Boolean {
        // 4088-byte pieces: a full 131072-byte slice gives 32 whole pieces (130816 bytes) with 256
        // bytes left over.
        val chunks = FirmwareUtils.splitIntoChunks(firmwareData, 4088)
        val responses = ArrayList<ByteArray>()
        for (chunk in chunks) {
            Log.d(logTag, "Sending OTA data packet chunk, ${chunk.size} bytes")
            val otaPacket = PaymentMessage(
                PaymentMessage.Type.CLOVER_SB_FIRMWARE_UPDATE,
                chunk
            ).toBytes()
            val encrypted = session.encryptPayload(otaPacket)
            // Progress is reported once per piece with its size, after that piece's exchange
            // returns.
            onChunkSent(chunk.size)
            responses.add(encrypted)
        }
        // Only the last reply is checked; earlier replies are kept in the list but never examined.
        val lastPayload = PaymentMessage.parse(
            responses.lastOrNull()
        ).payload
        return lastPayload.isNotEmpty() && replyBytes.contentEquals(lastPayload)
    }

    /**
     * Route transfer data to the device, handling both control commands and RPC traffic.
     * Data recognized as a control command goes over the control channel; anything else needs an open session.
     */
    suspend fun transfer(data: ByteArray): ByteArray {
        // Routing depends on whether the data starts with a known command prefix. Recognized
        // frames are re-parsed and sent on the control channel even while sessionOpen is false.
        val command = CommandFrame.Command.CommandLookup.findByPrefix(data)
        return if (command != null) {
            bleManager.sendControlCommand(CommandFrame.FrameParser.parse(data)!!)
        } else {
            // Non-command data fails with SecurityViolationException unless turnSecureBoardOn has
            // succeeded since the last turn-off.
            if (!sessionOpen) {
                Log.w(logTag, "Cannot transfer the data without a valid session.")
                throw SecurityViolationException(
                    SecurityViolationException.ViolationReason.TRANSFER
                )
            }
            bleManager.exchangeRpc(data)
        }
    }

    /** Async firmware verification wrapping hash and signature checks. */
    fun verifyFirmwareAsync(
        model: DeviceModel,
        buildFlavor: ConnectionInfo.BuildFlavor,
        expectedHash: String,
        firmwareData: ByteArray
    ): Single<Boolean> {
        // The check runs only when the Single is subscribed. Because verifyFirmware never returns
        // false, a bad image reaches the subscriber as an error, not as false.
        return Single.fromCallable {
            verifyFirmware(firmwareData, expectedHash, buildFlavor, model)
        }
    }

    private fun verifyFirmware(
        firmwareData: ByteArray,
        expectedHash: String,
        buildFlavor: ConnectionInfo.BuildFlavor,
        model: DeviceModel
    ): Boolean {
        // Both checks are always computed, even when the hash already fails.
        val hashValid = FirmwareUtils.verifySha256(firmwareData, expectedHash)
        val signatureValid = SignatureVerifier.verifySignature(
            firmwareData,
            readPublicKey(buildFlavor, model)
        )
        if (!hashValid || !signatureValid) {
            throw ProcessUpdate.ProcessException(
                ProcessUpdate.ProcessErrorCode.FIRMWARE_VERIFICATION_FAILED,
                "Firmware verification failed"
            )
        }
        return true
    }

    private fun readPublicKey(buildFlavor: ConnectionInfo.BuildFlavor, model: DeviceModel): ByteArray {
        // Any non-USER flavor uses the dev key whatever the model. USER picks one key for C600_SB
        // and another for every other model.
        val stream = if (buildFlavor == ConnectionInfo.BuildFlavor.USER) {
            if (model == DeviceModel.C600_SB) {
                context.resources.openRawResource(R.raw.sp_ota_pub_key)
            } else {
                context.resources.openRawResource(R.raw.ble_ota_pub_key)
            }
        } else {
            context.resources.openRawResource(R.raw.devpubkey)
        }
        // The stream is closed after a full read and also when reading throws IOException, which
        // is then rethrown.
        return try {
            val bytes = stream.readBytes()
            stream.close()
            bytes
        } catch (e: IOException) {
            stream.close()
            throw e
        }
    }

    /** Writes the zip OTA package to a temp file and returns the bytes of its firmware entry. */
    private fun extractFirmware(otaData: ByteArray): ByteArray {
        val tempFile = FirmwareUtils.writeTempFile("tealeaf_sb_firmware", "zip", otaData)
        // Only the first non-directory entry is read. first throws NoSuchElementException when the
        // zip holds only directories or nothing.
        val firmware = ZipFile(tempFile).use { zip ->
            zip.entries().asSequence()
                .first { !it.isDirectory }
                .let { entry -> zip.getInputStream(entry).readBytes() }
        }
        tempFile.delete()
        return firmware
    }

    /**
     * Checks the [OtaInfo] and the device battery, then starts the update
     * that fits the [DeviceModel]. Emits a NO_UPDATE status when there is
     * no firmware or no version.
     */
    private fun updateFirmware(otaInfo: OtaInfo, context: SessionContext, model: DeviceModel): Flow<ProcessUpdate.ProgressInfo> {
        // Inside this method context means the SessionContext parameter, not the class's Android
        // Context. otaInfo.hash is used as the expected SHA-256 passed to verifyFirmware.
        return flow {
            val data = otaInfo.otaContent
            val version = otaInfo.hash
            val device = context.header
            // A null or empty image, or a null or empty hash, leads to a single NO_UPDATE emission
            // with no checks and no device traffic.
            if (data != null && data.isNotEmpty() && !version.isNullOrEmpty()) {
                if (device is BleDeviceInfo) {
                    // A device that is not in DFU mode has to report enough battery.
                    if (device.matchesService == false) {
                        // The check runs only when matchesService is exactly false; null skips it.
                        // A null batteryLevel counts as 0, so 29 or an unknown level throws
                        // LOW_BATTERY and 30 passes.
                        if ((device.batteryLevel ?: 0) < 30) {
                            throw ProcessUpdate.ProcessException(
                                ProcessUpdate.ProcessErrorCode.LOW_BATTERY,
                                "Device battery low, Please charge."
                            )
                        }
                    }
                }
                // Verification comes before any update flow is built, so a bad image never reaches
                // the device.
                verifyFirmware(data, version, otaInfo.buildFlavor, model)
                val update: Flow<ProcessUpdate.ProgressInfo> = when (model) {
                    DeviceModel.C600 -> updateOta(context, data)
                    DeviceModel.C600_SB -> update(context, data)
                }
                emitAll(update)
            } else {
                emit(ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.NO_UPDATE))
            }
        }
    }

    /**
     * Passes values through unchanged. Any upstream error is logged and replaced by a
     * PROCESSING_ERROR ProcessException, so the original cause is kept only in the log.
     */
    fun updateSpFirmware(spUpdate: Flow<Any?>): Flow<Any?> {
        return flow {
            emitAll(spUpdate.catch { e ->
                Log.e(logTag, "Failed to update SP firmware", e)
                throw ProcessUpdate.ProcessException(
                    ProcessUpdate.ProcessErrorCode.PROCESSING_ERROR,
                    "Firmware Update failed."
                )
            })
        }
    }

    /**
     * Streams the firmware to the BLE device in the [SessionContext]'s header.
     *
     * If the scan reported that the device advertises the short service UUID
     * ([BleDeviceInfo.matchesService] is true), the firmware is streamed to
     * its address directly. Otherwise the DFU mode command is sent first and
     * the firmware is streamed to the address incremented by 1.
     */
    private fun updateOta(context: SessionContext, firmwareData: ByteArray): Flow<ProcessUpdate.ProgressInfo> {
        // Here context is the SessionContext parameter. The flow ends empty, with no error, when
        // the header is not a BleDeviceInfo or its address is invalid.
        return flow {
            if (context.header !is BleDeviceInfo) return@flow
            if (!BluetoothAdapter.checkBluetoothAddress((context.header!! as BleDeviceInfo).address)) return@flow
            val device = context.header!! as BleDeviceInfo

            // The whole OTA zip goes to the DFU library as a file path. The file is deleted in
            // onCompletion on both branches, whether the DFU succeeds, fails or is cancelled.
            val firmware = FirmwareUtils.writeTempFile("tealeaf_ble_firmware", "zip", firmwareData)

            if (device.matchesService == true) {
                // If BLE scan reports that it's already in DFU mode,
                // we can skip the command and just do the DFU.
                emitAll(
                    startDfu(firmware, device.address ?: "").onCompletion {
                        firmware.delete()
                    })
            } else {
                // BLE scan NOT reporting that it's in DFU mode.
                // Send the DFU command first.
                sendCommand(context, CommandFrame(CommandFrame.Command.DFU_MODE, null))

                // Stream to the address incremented by 1.
                emitAll(
                    startDfu(firmware,
                        device.address?.let { FirmwareUtils.incrementAddress(it) } ?: "").onCompletion {
                        // Delete DFU file when complete
                        firmware.delete()
                    })
            }
        }
    }

    /**
     * Sends the firmware in slices of [SLICE_SIZE] bytes. A slice whose flash
     * command fails is logged and skipped.
     */
    private fun flashOta(context: SessionContext, data: ByteArray): Flow<Int> {
        // Each slice starts with a flash command carrying the slice size, followed by its
        // 4088-byte pieces. bytesSent * 100 stays within Int for firmware up to about 21 MB. With
        // 262144 bytes, the first piece gives 408800 / 262144 = 1 percent.
        return flow {
            val firmware = extractFirmware(data)
            var bytesSent = 0
            for (chunk in FirmwareUtils.splitIntoChunks(firmware, SLICE_SIZE)) {
                if (sendFlashCommand(context, chunk.size)) {
                    sendChunks(context, chunk) { sent ->
                        bytesSent += sent
                        emit(bytesSent * 100 / firmware.size)
                    }
                } else {
                    Log.e(
                        logTag,
                        "Failed to send OTA flash command, bytesSent: " + bytesSent
                    )
                }
            }
        }.distinctUntilChanged()
    }

    fun scan(): Flow<BleDeviceInfo> {
        return callbackFlow {
            val scanner = BluetoothLeScannerCompat.getScanner()
            val settings = ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()

            // Create filters for both service UUIDs
            val filters = ArrayList<ScanFilter>()
            // Android reports a result when any one filter in the list matches, so devices
            // advertising either UUID are found.
            filters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(GattUuids.updateServiceUuid))
                    .build()
            )
            filters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(GattUuids.shortServiceUuid))
                    .build()
            )

            val scanCallback = BleScanCallback(this)
            // setLegacy(false) also accepts extended advertisements, and low-latency mode trades
            // battery for faster discovery.
            scanner.startScan(filters, settings, scanCallback)

            // If the flow is cancelled, then stop the scan.
            awaitClose {
                scanner.stopScan(scanCallback)
            }
        }
    }

    /**
     * Forwards every scan result, repeats from the same device included, as a new BleDeviceInfo.
     */
    class BleScanCallback internal constructor(private val producer: ProducerScope<BleDeviceInfo>) : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val serviceUuids = result.scanRecord?.serviceUuids
            // matchesService is true only when the record lists the short UUID. A device found
            // only through the update UUID gets false, which makes updateFirmware check its
            // battery and updateOta send DFU_MODE first.
            val matches = serviceUuids?.any { it.uuid == GattUuids.shortServiceUuid } ?: false

            val info = BleDeviceInfo(
                1,
                1,
                result.device.address,
                result.device.name
            )
            info.matchesService = matches

            producer.sendAsync(info)
        }

        /**
         * The collector of scan, and so of streamResponses, receives this as an AbortException
         * error.
         */
        override fun onScanFailed(errorCode: Int) {
            // Close the channel with an exception if scanning fails, but only if still active
            if (producer.isActive) {
                producer.channel.close(AbortException())
            }
        }
    }

    /**
     * Order of events: enter bootloader, emit STARTING_PROCESS, one PROCESS_UPDATE per distinct
     * percent as part 1 of 1, leave bootloader, emit PROCESS_COMPLETED.
     */
    private fun update(session: SessionContext, image: ByteArray): Flow<ProcessUpdate.ProgressInfo> = flow {
        // If bootloader entry fails, bootloader mode is left and the flow fails without emitting
        // anything, not even STARTING_PROCESS.
        if (!enterBootloaderMode(session)) {
            // A failure while leaving bootloader mode is only logged, so the caller sees the entry
            // error.
            exitBootloaderMode(session).onFailure { Log.e(logTag, "Failed to exit bootloader mode", it) }
            throw ProcessUpdate.ProcessException(
                ProcessUpdate.ProcessErrorCode.PROCESSING_ERROR,
                "Failed to enter bootloader mode."
            )
        }

        emit(ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.STARTING_PROCESS))

        // Errors from imageFlow are logged and rethrown by catch, so onCompletion sees them as
        // well as failures from downstream or cancellation, and rethrows them.
        flashOta(session, image)
            .catch { cause -> Log.w(logTag, cause); throw cause }
            .onCompletion { cause ->
                // Leave bootloader mode whether or not the update succeeded
                exitBootloaderMode(session)
                if (cause != null) {
                    Log.e(logTag, "Failed to update SP firmware", cause)
                    throw cause
                }
            }.collect { percent ->
                Log.d(logTag, "SecureBoard firmware update progress: $percent%")
                emit(ProcessUpdate.ProgressInfo(
                    ProcessUpdate.ProcessStep.PROCESS_UPDATE,
                    percent,
                    1,
                    1,
                ))
            }
        // Reached only when collect returns normally, so PROCESS_COMPLETED is never emitted after
        // a failed flash.
        exitBootloaderMode(session).onFailure { Log.e(logTag, "Failed to exit bootloader mode", it) }
        emit(ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.PROCESS_COMPLETED))
    }

    /**
     * The progress listener is registered before the service starts, so early DFU events reach
     * this flow. The flow ends when DfuProgressHandler closes the channel on completion, abort or
     * error, and awaitClose then unregisters the listener.
     */
    private fun startDfu(zipFile: File, deviceAddress: String) = callbackFlow<ProgressInfo> {
        val progressListener = DfuProgressHandler(this, this@SecureBoardSession)

        DfuServiceListenerHelper.registerProgressListener(context.applicationContext, progressListener)

        // Bonds are not kept, notifications are off, the service does not run in the foreground,
        // and packet receipt notifications are on for the transfer.
        DfuServiceInitiator(deviceAddress)
            .setDeviceName("Tealeaf")
            .setKeepBond(false)
            .setDisableNotification(true)
            .setForeground(false)
            .setZip(zipFile.absolutePath)
            .setPacketsReceiptNotificationsEnabled(true)
            .start(context.applicationContext, DfuService::class.java)

        awaitClose {
            DfuServiceListenerHelper.unregisterProgressListener(context.applicationContext, progressListener)
        }
    }

    /**
     * Maps DFU library callbacks to ProgressInfo steps. Enabling and validating are only logged;
     * only abort and error end the flow with an exception.
     */
    private class DfuProgressHandler(private val scope: ProducerScope<ProgressInfo>, private val owner: SecureBoardSession): DfuProgressListenerAdapter() {
        override fun onDeviceConnecting(deviceAddress: String) {
            Log.d(owner.logTag, "Connecting to device")
            scope.sendAsync(ProgressInfo(ProcessStep.CONNECTING_DEVICE))
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            Log.d(owner.logTag, "Starting dfu process")
            scope.sendAsync(ProgressInfo(ProcessStep.STARTING_PROCESS))
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            Log.d(owner.logTag, "Enabling Dfu Mode")
        }

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            Log.d(owner.logTag, "Progress Changed -> Percent: $percent, Speed:$speed, AvgSpeed:$avgSpeed, Part:$currentPart/$partsTotal")
            scope.sendAsync(
                ProgressInfo(
                    ProcessStep.PROCESS_UPDATE,
                    percent,
                    currentPart,
                    partsTotal
                )
            )
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            Log.d(owner.logTag, "Validating Firmware")
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
            Log.d(owner.logTag, "Disconnecting Device")
            scope.sendAsync(ProgressInfo(ProcessStep.DISCONNECTING_DEVICE))
        }

        override fun onDfuCompleted(deviceAddress: String) {
            Log.d(owner.logTag, "Dfu Completed")
            // close is handed to sendAsync instead of being called directly, unlike abort and
            // error, which close at once with an exception.
            scope.sendAsync(ProgressInfo(ProcessStep.PROCESS_COMPLETED)) { scope.close() }
        }

        override fun onDfuAborted(deviceAddress: String) {
            Log.d(owner.logTag, "dfu process aborted")
            // The aborted message comes from the app's string resources; onError below passes the
            // library's message through instead.
            scope.close(ProcessException(ProcessErrorCode.ABORTED,
                owner.context.getString(R.string.firmware_update_aborted)
            ))
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            Log.d(owner.logTag, "dfu processing error-> $message ")
            scope.close(ProcessException(ProcessErrorCode.PROCESSING_ERROR, message))
        }
    }

    /**
     * Bridges BleManagerCallbacks into streamRequest's channel. Not-supported, bonding failure,
     * link loss and error close it with ConnectionException, which ends streamRequest with that
     * error and triggers the disconnect in awaitClose. Each close is guarded by isActive, so only
     * the first one applies.
     */
    private class BleCallbacks(
        private val scope: ProducerScope<BleDeviceInfo>, private val owner: SecureBoardSession
    ) : BleManagerCallbacks {
        override fun onDeviceDisconnecting(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceDisconnecting")
        }

        override fun onDeviceDisconnected(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceDisConnected")
            // Clearing the cache makes the next observeState read the device again. The disconnect
            // itself is emitted as data with -1 ids and does not end the flow.
            owner.deviceInfo = null
            scope.sendAsync(BleDeviceInfo(-1, -1, device.address, device.name, false))
        }

        override fun onDeviceConnected(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceConnected")
            // An unbonded device gets createBond. onBonded then resumes the manager with
            // continueAfterBond.
            when (device.bondState) {
                BluetoothDevice.BOND_BONDED -> return
                else -> owner.bleManager.createBond()
            }
        }

        override fun onDeviceNotSupported(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceNotSupported")
            if (scope.isActive) scope.close(ConnectionException(ErrorType.DEVICE_NOT_SUPPORTED, owner.context.getString(R.string.error_device_not_supported)))
        }

        override fun onBondingFailed(device: BluetoothDevice) {
            Log.d(owner.logTag, "onBondingFailed")
            if (scope.isActive) scope.close(ConnectionException(ErrorType.BONDING_FAILED, owner.context.getString(R.string.error_bonding_failed)))
        }

        override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {
            Log.d(owner.logTag, "onServicesDiscovered")
        }

        override fun onBondingRequired(device: BluetoothDevice) {
            Log.d(owner.logTag, "onBondingRequired")
        }

        override fun onLinkLossOccurred(device: BluetoothDevice) {
            Log.d(owner.logTag, "onLinkLossOccurred")
            if (scope.isActive) scope.close(ConnectionException(ErrorType.LINK_LOSS, owner.context.getString(R.string.error_link_loss)))
        }

        override fun onBonded(device: BluetoothDevice) {
            Log.d(owner.logTag, "onBonded")
            owner.bleManager.continueAfterBond()
        }

        override fun onDeviceReady(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceReady")
            // Each ready event emits a fresh info with ids 1 and 1, filled from the manager's
            // current device and connection state.
            scope.sendAsync(BleDeviceInfo(
                1,
                1,
                owner.bleManager.bluetoothDevice?.address,
                owner.bleManager.bluetoothDevice?.name
            ).apply {
                // connected and bonded are set on the instance after creation.
                isConnected = owner.bleManager.isConnected
                bonded = device.bondState == BluetoothDevice.BOND_BONDED
            })
        }

        override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
            Log.d(owner.logTag, "onError - message: $message, errorCode: $errorCode")
            if (scope.isActive) scope.close(ConnectionException(message = message))
        }

        override fun onDeviceConnecting(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceConnecting")

        }
    }

    // Re-emits the same device info, updated with each received RSSI value
    private class DeviceStatusFlow(
        private val flow: Flow<Int>,
        private val deviceInfo: BleDeviceInfo
    ) : Flow<BleDeviceInfo> {
        override suspend fun collect(collector: FlowCollector<BleDeviceInfo>) {
            flow.collect(DeviceStatusCollector(collector, deviceInfo))
        }
    }

    private class DeviceStatusCollector(
        private val collector: FlowCollector<BleDeviceInfo>,
        private val deviceInfo: BleDeviceInfo
    ) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            deviceInfo.rssi = value
            collector.emit(deviceInfo)
        }
    }

    companion object {
        /**
         * Each slice costs one flash command. 131072 bytes is 128 KiB, which is 32 pieces of 4088
         * with 256 bytes left over.
         */
        const val SLICE_SIZE: Int = 131072       // send at most 128k at a time.
    }
}
