package com.calvotro.bluetooth.device.connection

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.Log
import com.calvotro.bluetooth.device.BluetoothDeviceState
import com.calvotro.bluetooth.device.internal.CloverBleManager
import com.calvotro.bluetooth.device.protocol.CommandFrame
import com.calvotro.bluetooth.device.protocol.GattTransport
import com.calvotro.bluetooth.device.security.FirmwareUtils
import com.calvotro.bluetooth.device.security.SignatureVerifier
import com.calvotro.payment.api.error.ConnectionException
import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.api.error.UnknownPaymentException
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.OtaInfo
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.api.session.FlowPaymentSession
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.tip.ota.packet.OtaPacket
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
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.timeout

/**
 * Secure board session over BLE: connection, device info and firmware updates.
 */
class SecureBoardSession @Inject constructor(
    private val bleManager: CloverBleManager,
    private val deviceState: BluetoothDeviceState,
    private val context: Context
) : FlowPaymentSession {

    private val logTag: String = "a"

    override fun sessionId(): Any = Unit

    @Volatile
    private var sessionOpen: Boolean = false

    private var deviceInfo: BleDeviceInfo? = null

    /**
     * The timeout applies between emissions: if nothing arrives within timeoutMs, the flow fails
     * with a timeout exception.
     */
    override fun streamResponses(timeoutMs: Long): Flow<BleDeviceInfo> =
        callbackFlow(ScanProducer())
            .timeout(timeoutMs.toDuration(DurationUnit.MILLISECONDS))

    override fun streamRequest(deviceInfo: BleDeviceInfo): Flow<BleDeviceInfo> =
        callbackFlow {
            bleManager.setGattCallbacks(BleCallbacks(this@SecureBoardSession, this))
            val macAddress = deviceInfo.address
            // An invalid address throws before any connect is enqueued. The catch below then
            // unregisters the pairing receiver and rethrows.
            if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                throw UnknownPaymentException()
            }
            val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
            bleManager
                .connect(bluetoothDevice)
                .useAutoConnect(false)
                .enqueue()
            // Cancelling the collector or closing the channel enqueues a disconnect.
            awaitClose { bleManager.disconnect().enqueue() }
        }.catch { error ->
            bleManager.unregisterPairingReceiver()
            throw error
        }.flatMapMerge { info ->
            // Without the battery service, battery updates come from the manager's own flow
            if (info.hasBattery && !bleManager.hasService()) {
                // Each level mutates the same info object and re-emits it.
                bleManager.batteryLevelFlow().map { level -> info.apply { batteryLevel = level } }
            } else {
                flowOf(info)
            }
        }

    override fun observeState(): Flow<SessionContext> = flow {
        if (!bleManager.isConnected()) {
            return@flow
        }
        // Device info is fetched once per session object and reused afterwards. When not
        // connected, the flow completes without emitting.
        val st = deviceInfo
        if (st != null) {
            emit(GattTransport(st) { data -> transfer(data) })
            return@flow
        }
        val fetchedInfo = fetchDeviceInfo()
        deviceInfo = fetchedInfo
        emit(GattTransport(fetchedInfo) { data -> transfer(data) })
    }

    /**
     * This cycles the board off and then on. The off step returns quietly when disconnected, but
     * the on step throws ConnectionException.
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
    ): Flow<ProcessUpdate.Status> = flow(UpdateCheckFlow(otaInfo, session, this, model))

    private fun startFirmwareUpdate(session: SessionContext, firmwareData: ByteArray): Flow<ProcessUpdate.Status> =
        flow(FirmwareUpdateFlow(session, firmwareData, this))

    private fun startFirmwareUpdate2(session: SessionContext, otaData: ByteArray): Flow<ProcessUpdate.Status> =
        flow(FirmwarePackageUpdateFlow(this, session, otaData))

    private fun startDfu(firmwareFile: File, deviceAddress: String): Flow<ProcessUpdate.Status> =
        callbackFlow(DfuStartCoroutine(this, deviceAddress, firmwareFile))

    private fun flashOta(session: SessionContext, firmwareData: ByteArray): Flow<ProcessUpdate.Status> =
        flow(OtaFlashSender(this, firmwareData, session))
            .distinctUntilChanged()

    private suspend fun turnSecureBoardOn(): Boolean {
        if (!bleManager.isConnected()) {
            throw ConnectionException()
        }
        val response = bleManager.sendControlCommand(
            CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "1".toByteArray())
        )
        // The session counts as open only when the device answers the on command with exactly "1".
        // Any other reply leaves it closed, and transfer then refuses RPC traffic.
        sessionOpen = String(response) == "1"
        Log.w(logTag, "Secure board session open: $sessionOpen")
        return sessionOpen
    }

    private suspend fun turnSecureBoardOff() {
        // When the device state asks to keep the secure board on, no off command is sent and
        // sessionOpen keeps its current value.
        if (!bleManager.isConnected() || deviceState.isKeepSBOn()) {
            return
        }
        runCatching {
            bleManager.sendControlCommand(
                CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "0".toByteArray())
            )
        }.onFailure { Log.e(logTag, "Failed to turn SB off", it) }
        // This is cleared even when the off command failed or threw, so RPC transfers stay refused
        // until turnSecureBoardOn succeeds again.
        sessionOpen = false
        Log.w(logTag, "Secure board session open: $sessionOpen")
    }

    private suspend fun fetchDeviceInfo(): BleDeviceInfo {
        Log.d(logTag, "getting DeviceInfo")
        // Each read falls back on failure ("N/A" for text, -1 for battery), so a partial read
        // still yields device info.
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
        }
        return bleInfo
    }

    private suspend fun enterBootloaderMode(session: SessionContext): Boolean {
        // Order matters: session off, bootloader flag on, session on again. Only the last
        // command's result is returned.
        sendCommand(session, CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "0".toByteArray()))
        sendCommand(session, CommandFrame(command = CommandFrame.Command.BOOTLOADER_MODE, payload = "1".toByteArray()))
        return sendCommand(session, CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "1".toByteArray()))
    }

    /**
     * Exceptions from either command are captured in the Result instead of being thrown.
     */
    private suspend fun exitBootloaderMode(session: SessionContext): Result<Boolean> = runCatching {
        sendCommand(session, CommandFrame(command = CommandFrame.Command.SB_CONN, payload = "0".toByteArray()))
        sendCommand(session, CommandFrame(command = CommandFrame.Command.BOOTLOADER_MODE, payload = "0".toByteArray()))
    }

    private suspend fun sendCommand(session: SessionContext, command: CommandFrame): Boolean {
        val encrypted = session.encryptPayload(command.toWireBytes())
        // This returns true only when the result of encryptPayload equals the command payload byte
        // for byte. A null payload gives false.
        return command.payload?.contentEquals(encrypted) == true
    }

    private suspend fun sendFlashCommand(session: SessionContext, value: Int): Boolean {
        // Three little-endian ints fill 12 of the 16 bytes (3 × 4), so the last 4 bytes stay zero.
        val buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(-1056608686)
        buffer.putInt(2)
        buffer.putInt(value)
        Log.d(logTag, "Sending OTA flash command")
        val otaPacket = OtaPacket(
            OtaPacket.PacketType.CLOVER_SB_FIRMWARE_UPDATE,
            buffer.array()
        ).toBytes()
        val encrypted = session.encryptPayload(otaPacket)
        val responsePayload = OtaPacket.parse(encrypted).payload
        // An empty response payload counts as a failed acknowledgement.
        return responsePayload.isNotEmpty() && OtaAck.expected().contentEquals(responsePayload)
    }

    private suspend fun sendChunks(
        session: SessionContext,
        firmwareData: ByteArray,
        onChunkSent: suspend (Int) -> Unit
    ): Boolean {
        val chunks = FirmwareUtils.splitIntoChunks(firmwareData, 4088)
        val responses = ArrayList<ByteArray>()
        for (chunk in chunks) {
            Log.d(logTag, "Sending OTA data packet chunk, ${chunk.size} bytes")
            val otaPacket = OtaPacket(
                OtaPacket.PacketType.CLOVER_SB_FIRMWARE_UPDATE,
                chunk
            ).toBytes()
            val encrypted = session.encryptPayload(otaPacket)
            // Progress is reported in bytes, once per chunk, after that chunk has been encrypted.
            onChunkSent(chunk.size)
            responses.add(encrypted)
        }
        // Only the last chunk's response is checked for the acknowledgement.
        val lastPayload = OtaPacket.parse(
            responses.lastOrNull()
        ).payload
        return lastPayload.isNotEmpty() && OtaAck.expected().contentEquals(lastPayload)
    }

    /**
     * Route transfer data to the device, handling both control commands and RPC traffic.
     * Data recognized as a control command goes over the control channel; anything else needs an open session.
     */
    suspend fun transfer(data: ByteArray): ByteArray {
        // Data whose prefix matches a known command goes over the control channel with no session
        // check. Only other data needs sessionOpen.
        val command = CommandFrame.Command.CommandLookup.findByPrefix(data)
        return if (command != null) {
            bleManager.sendControlCommand(CommandFrame.FrameParser.parse(data))
        } else {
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
        val hashValid = FirmwareUtils.verifySha256(firmwareData, expectedHash)
        val signatureValid = SignatureVerifier.verifySignature(
            firmwareData,
            readPublicKey(buildFlavor, model)
        )
        // Both checks run before this test, and a failure throws instead of returning false. The
        // Single from verifyFirmwareAsync therefore either emits true or errors.
        if (!hashValid || !signatureValid) {
            throw ProcessUpdate.ProcessException(
                ProcessUpdate.ProcessErrorCode.FIRMWARE_VERIFICATION_FAILED,
                "Firmware verification failed"
            )
        }
        return true
    }

    private fun readPublicKey(buildFlavor: ConnectionInfo.BuildFlavor, model: DeviceModel): ByteArray {
        // USER builds pick the key by model. Every other flavor uses devpubkey.
        val stream = if (buildFlavor == ConnectionInfo.BuildFlavor.USER) {
            if (model == DeviceModel.C600_SB) {
                context.resources.openRawResource(R.raw.sp_ota_pub_key)
            } else {
                context.resources.openRawResource(R.raw.ble_ota_pub_key)
            }
        } else {
            context.resources.openRawResource(R.raw.devpubkey)
        }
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
        val firmware = ZipFile(tempFile).use { zip ->
            zip.entries().asSequence()
                .first { !it.isDirectory }
                .let { entry -> zip.getInputStream(entry).readBytes() }
        }
        tempFile.delete()
        return firmware
    }

}
