/*
 * Converts between the payment client's DeviceInfo2 and the SDK's ReaderInfo in both directions.
 * The result is always a C600 reader when device data is present, and a fallback reader otherwise.
 */
package com.calvotro.sdk.gosdk.cs.util

import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2

object ConverterUtil {
    /**
     * A null result yields a TeaLeaf reader with empty identifiers, whatever reachable is. A
     * missing battery level maps to -1 and a missing dfuMode maps to false.
     */
    fun mapReaderInfo(result: DeviceInfo2?, reachable: Boolean = false): ReaderInfo {
        return result?.let {
            ReaderInfo.createReaderInfo(
                ReaderInfo.ReaderType.C600,
                it.connected,
                it.serialNo,
                it.bluetoothIdentifier,
                it.bluetoothName
            ).apply {
                battery = it.batteryLevel ?: -1
                isDfuMode = it.dfuMode ?: false
                bleFirmwareVersion = it.bleFirmwareVersion
                spFirmwareVersion = it.secureBoardBuildVersion
                this.isReachable = reachable
            }
        } ?: ReaderInfo.createTeaLeafReaderType("", "")
    }


    /**
     * Copies only the Bluetooth id, name, connection state and DFU flag; every other DeviceInfo2
     * field is left at its default.
     */
    fun mapDeviceInfo(readerInfo: ReaderInfo): DeviceInfo2 {
        return DeviceInfo2().apply {
            bluetoothIdentifier = readerInfo.bluetoothIdentifier
            bluetoothName = readerInfo.bluetoothName
            connected = readerInfo.isConnected
            dfuMode = readerInfo.isDfuMode
        }
    }
}
