package com.calvotro.bluetooth.device.connection

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.calvotro.bluetooth.device.internal.DfuService
import com.calvotro.payment.api.error.ConnectionException
import com.calvotro.payment.api.error.ErrorType
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.api.model.FirmwareProcess.ProcessErrorCode
import com.calvotro.payment.api.model.FirmwareProcess.ProcessException
import com.calvotro.payment.api.model.FirmwareProcess.ProcessStep
import com.calvotro.payment.api.model.FirmwareProcess.ProgressInfo
import com.calvotro.sdk.gosdk.cs.R
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.zip.ZipEntry
import kotlin.jvm.internal.Ref.IntRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

data class SecureBoardConfig(
    override val deviceType: DeviceType,
    override var deviceInfo: BleDeviceInfo?,
    private val session: DeviceSession,
    private val context: Context
) : DeviceSsdkConfig {

    private val logTag = SecureBoardConfig::class.java.simpleName

    private val bleManager = BluetoothService(context, ControllerMode.SERVICE_MODE)

    override val isConnected: Boolean
        get() = bleManager.isConnected


    override suspend fun startService(context: Context) = channelFlow<BleDeviceInfo> {
        // deviceInfo must hold a BluetoothDeviceInfo; null or any other type makes the cast throw
        // before any connection is attempted.
        val bleDeviceInfo = deviceInfo as BluetoothDeviceInfo
        val bleCallbacks = BleCallbacks(this, this@SecureBoardConfig)
        bleManager.connect(bleDeviceInfo.bluetoothDevice)
        bleManager.setGattCallbacks(bleCallbacks)

        // Keeps the flow open until the collector cancels or a callback closes it; the disconnect
        // is then queued on the manager.
        awaitClose {
            Log.d(logTag, "Disconnecting Device...")
            bleManager.disconnect().enqueue()
        }
    }

    override suspend fun updateFirmware(imageZipFile: File) = flow {
        // The version check always passes, so the update proceeds regardless of the installed
        // version.
        return@flow FirmwareUpdate(this@SecureBoardConfig)
            .doUpdate(
                this@SecureBoardConfig::internalTransfer,
                checkFwVersionCallback = { true },
                getFirmwareFromZipCallback = { file ->
                    val firmware = getFwFromZip(this@SecureBoardConfig::internalTransfer, file)
                    firmware?.let {
                        // Parsing happens only when image bytes were actually read from the
                        // archive.
                        BayLeafFwParser().parseFirmware(it)
                    }
                },
                file = imageZipFile
            )
            .collect {
                // Each item produced by doUpdate is passed through unchanged; the whole chain runs
                // on the IO dispatcher.
                emit(it)
            }
    }.flowOn(Dispatchers.IO)

    companion object {
        // Selects the signed application image inside the firmware archive
        private object FirmwareFilter : (ZipEntry) -> Boolean {
            override fun invoke(zip: ZipEntry) =
                zip.name.contains("bayleaf_sb_app_flash_2mbit_signed.bin")
        }
    }

    private fun getFwFromZip(transfer: suspend (ByteArray) -> ScriptAPDUResult<ByteArray>, zipFile: File?): ByteArray? {
        // With no archive there is no firmware, and the parser is never called.
        if (zipFile == null) {
            return null
        }
        // Only the first entry matching FirmwareFilter is read; a null result from the unzip
        // yields no firmware.
        val file = MCT_Utility.onUnzip(zipFile, FirmwareFilter)
        if (file != null) {
            try {
                val ins = file[0].inputStream()
                if (ins == null) {
                    return null
                } else {
                    return MCT_Utility.IO_GetBytesFromInputStream(ins)
                }
            } catch (ioe: IOException) {
                // Read failures surface as a ProcessException with PROCESSING_ERROR, keeping the
                // IOException as its cause.
                throw ProcessException(ProcessErrorCode.PROCESSING_ERROR, "Failed to unzip firmware image", ioe)
            }
        }
        return null
    }

    internal fun startDfu(deviceAddress: String, zipFile: File) = callbackFlow<ProgressInfo> {
        val progressListener = DfuProgressHandler(this, this@SecureBoardConfig)

        // The listener is registered before the DFU service starts, so the earliest connecting and
        // starting events are not missed.
        DfuServiceListenerHelper.registerProgressListener(context.applicationContext, progressListener)

        DfuServiceInitiator(deviceAddress)
            .setDeviceName("Tealeaf")
            .setKeepBond(false)
            .setDisableNotification(true)
            .setForeground(false)
            .setZip(zipFile.absolutePath)
            .setPacketsReceiptNotificationsEnabled(true)
            .start(context.applicationContext, DfuService::class.java)

        // Runs on completion, error or cancellation alike, so the progress listener is always
        // unregistered when the flow ends.
        awaitClose {
            DfuServiceListenerHelper.unregisterProgressListener(context.applicationContext, progressListener)
        }
    }

    private suspend fun FlowCollector<Int>.emitProgress(bytesWritten: Int, progress: IntRef, data: ByteArray) {
        progress.element += bytesWritten
        // Integer percent of data written so far, truncated; 512 of 2048 bytes gives 25. data must
        // not be empty.
        val progressPercent = (progress.element * 100 / data.size)
        emit(progressPercent)
    }

    /**
     * Every command gets a fresh random message id and is sent through the BLE transport strategy.
     */
    private suspend fun internalTransfer(cmdApdu: ByteArray) = bleManager.sendCmdSync(cmdApdu) {
        Gateway(session, listOf(BLEEvmCmdTransportStrategy))
            .transport(MessageContext(UUID.randomUUID().toString()), it)
    }

    private class DfuProgressHandler(private val scope: ProducerScope<ProgressInfo>, private val owner: SecureBoardConfig): DfuProgressListenerAdapter() {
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
            // The trailing block closes the flow, so a successful update ends collection normally
            // right after PROCESS_COMPLETED.
            scope.sendAsync(ProgressInfo(ProcessStep.PROCESS_COMPLETED)) { scope.close() }
        }

        override fun onDfuAborted(deviceAddress: String) {
            Log.d(owner.logTag, "dfu process aborted")
            // Abort ends the flow with a ProcessException (ABORTED) instead of a normal close, so
            // collectors see it as a failure.
            scope.close(ProcessException(ProcessErrorCode.ABORTED,
                owner.context.getString(R.string.firmware_update_aborted)
            ))
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            Log.d(owner.logTag, "dfu processing error-> $message ")
            // Any DFU error ends the flow with PROCESSING_ERROR and the library's message; the
            // numeric error and errorType are only logged.
            scope.close(ProcessException(ProcessErrorCode.PROCESSING_ERROR, message))
        }
    }

    private class BleCallbacks(
        private val scope: ProducerScope<BleDeviceInfo>, private val owner: SecureBoardConfig
    ) : BleManagerCallbacks {
        override fun onDeviceDisconnecting(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceDisconnecting")
        }

        override fun onDeviceDisconnected(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceDisConnected")
            // Clears the stored device, then reports a disconnected entry with -1 in both numeric
            // fields and connected set to false.
            owner.deviceInfo = null
            scope.sendAsync(BleDeviceInfo(-1, -1, device.address, device.name, false))
        }

        override fun onDeviceConnected(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceConnected")
            // An already bonded device needs nothing more; otherwise bonding is requested, and
            // onBonded resumes the manager.
            when (device.bondState) {
                BluetoothDevice.BOND_BONDED -> return
                else -> owner.bleManager.createBond()
            }
        }

        override fun onDeviceNotSupported(device: BluetoothDevice) {
            Log.d(owner.logTag, "onDeviceNotSupported")
            // The isActive check closes only a live producer, so the first failure is the one the
            // collector receives.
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
            scope.sendAsync(BleDeviceInfo(
                1,
                1,
                owner.bleManager.bluetoothDevice?.address,
                owner.bleManager.bluetoothDevice?.name,
                owner.bleManager.isConnected
            ).apply {
                // bonded is not a constructor argument, so it is set on the instance after
                // creation.
                bonded = owner.bleManager.isBonded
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
            // The same BleDeviceInfo instance is mutated and re-emitted, so every emission refers
            // to one object holding the latest RSSI.
            deviceInfo.rssi = value
            collector.emit(deviceInfo)
        }
    }
}
