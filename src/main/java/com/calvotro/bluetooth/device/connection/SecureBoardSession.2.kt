package com.calvotro.bluetooth.device.connection

import android.bluetooth.BluetoothAdapter
import android.os.ParcelUuid
import android.util.Log
import com.calvotro.bluetooth.device.protocol.CommandFrame
import com.calvotro.bluetooth.device.protocol.GattUuids
import com.calvotro.bluetooth.device.security.FirmwareUtils
import com.calvotro.payment.api.error.AbortException
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.OtaInfo
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.api.session.SessionContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

class SecureBoardSession {

    /**
     * Checks the [OtaInfo] and the device battery, then starts the update
     * that fits the [DeviceModel]. Emits a NO_UPDATE status when there is
     * no firmware or no version.
     */
    fun updateFirmware(otaInfo: OtaInfo, context: SessionContext, model: DeviceModel): Flow<Any?> {
        return flow {
            val data = otaInfo.data
            val version = otaInfo.version
            val device = context.header
            if (data != null && data.isNotEmpty() && !version.isNullOrEmpty()) {
                if (device is BleDeviceInfo) {
                    // A device that is not in DFU mode has to report enough battery.
                    if (device.matchesService == false) {
                        // A missing battery level counts as 0, so a device in normal mode that
                        // reports no level is rejected; at 30 or above the update goes on. A null
                        // matchesService skips this check entirely.
                        if ((device.batteryLevel ?: 0) < 30) {
                            throw ProcessUpdate.ProcessException(
                                ProcessUpdate.ProcessErrorCode.LOW_BATTERY,
                                "Device battery low, Please charge."
                            )
                        }
                    }
                }
                // Runs after the battery check and before either update flow is built, so nothing
                // is sent to the device if it throws.
                verifyOta(model, otaInfo.id, version, data)
                // This when has no else branch, so adding a DeviceModel constant will not compile
                // until it is mapped to an update path.
                val update: Flow<Any?> = when (model) {
                    DeviceModel.C600 -> updateOta(context, data)
                    DeviceModel.C600_SB -> flashOta(context, data)
                }
                emitAll(update)
            } else {
                emit(ProcessUpdate.Status(ProcessUpdate.State.NO_UPDATE))
            }
        }
    }

    fun updateSpFirmware(spUpdate: Flow<Any?>): Flow<Any?> {
        return flow {
            // Only failures from spUpdate itself are mapped to PROCESSING_ERROR; the original
            // exception is logged but not attached.
            emitAll(spUpdate.catch { e ->
                Log.e(tag, "Failed to update SP firmware", e)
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
    private fun updateOta(context: SessionContext, firmwareData: ByteArray): Flow<Any?> {
        return flow {
            if (context.header !is BleDeviceInfo) return@flow
            // An invalid address, or a header that is not a BleDeviceInfo, ends the flow with no
            // emission and no error.
            if (!BluetoothAdapter.checkBluetoothAddress((context.header!! as BleDeviceInfo).address)) return@flow
            // header is read from another object, so it is cast explicitly instead of relying on a
            // smart cast.
            val device = context.header!! as BleDeviceInfo

            val firmware = FirmwareUtils.writeTempFile("tealeaf_ble_firmware", "zip", firmwareData)

            if (device.matchesService == true) {
                // If BLE scan reports that it's already in DFU mode,
                // we can skip the command and just do the DFU.
                emitAll(
                    streamFirmware(firmware, device.address ?: "").onCompletion {
                        // onCompletion also runs on failure and cancellation, so the temp file is
                        // removed whichever way the stream ends.
                        firmware.delete()
                    })
            } else {
                // BLE scan NOT reporting that it's in DFU mode.
                // Send the DFU command first.
                sendCommand(context, CommandFrame(CommandFrame.Command.DFU_MODE, null))

                // Stream to the address incremented by 1.
                emitAll(
                    streamFirmware(firmware,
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
    private fun flashOta(context: SessionContext, data: ByteArray): Flow<Any?> {
        return flow {
            val firmware = buildFirmware(data)
            var bytesSent = 0
            for (chunk in FirmwareUtils.splitIntoChunks(firmware, SLICE_SIZE)) {
                if (awaitChunkAck(context, chunk.size)) {
                    sendChunk(context, chunk) { sent ->
                        bytesSent += sent
                        // Progress is a whole percent of the built image, rounded down by integer
                        // division: 65536 of 262144 bytes sent gives 25.
                        emit(bytesSent * 100 / firmware.size)
                    }
                } else {
                    Log.e(
                        tag,
                        "Failed to send OTA flash command, bytesSent: " + bytesSent
                    )
                }
            }
        }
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
            // Android scan filters match if any one of them matches, so devices advertising either
            // UUID are reported.
            filters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(GattUuids.getUpdateServiceUuid()))
                    .build()
            )
            filters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(GattUuids.getShortServiceUuid()))
                    .build()
            )

            val scanCallback = BleScanCallback(this)
            scanner.startScan(filters, settings, scanCallback)

            // If the flow is cancelled, then stop the scan.
            awaitClose {
                // The same callback instance passed to startScan has to be used here, or the scan
                // keeps running.
                scanner.stopScan(scanCallback)
            }
        }
    }

    class BleScanCallback internal constructor(private val producer: ProducerScope<BleDeviceInfo>) : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val serviceUuids = result.scanRecord?.serviceUuids
            // Only the short UUID sets matchesService; a device seen only through the update UUID,
            // or with no scan record, gets false.
            val matches = serviceUuids?.any { it.uuid == GattUuids.getShortServiceUuid() } ?: false

            val info = BleDeviceInfo(
                1,
                1,
                result.device.address,
                result.device.name
            )
            info.matchesService = matches

            ChannelSender.sendAsync(producer, info)
        }

        override fun onScanFailed(errorCode: Int) {
            // Close the channel with an exception if scanning fails, but only if still active
            if (producer.isActive) {
                // Closing with an exception makes collectors of scan() fail with AbortException,
                // and it also triggers awaitClose, which stops the scan.
                producer.channel.close(AbortException())
            }
        }
    }

    companion object {
        const val SLICE_SIZE: Int = 131072       // send at most 128k at a time.
    }

}
