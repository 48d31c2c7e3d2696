package com.braterix.mpos.sdk

import com.braterix.mpos.utils.LogConfig
import com.tortebex.easylink.api.ResponseCode
import com.tortebex.easylink.device.DeviceInfo

/**
 * Connects to a Pax Device and Configures it for Use with the SDK
 *
 * @param deviceName the name of the Pax device that will be connected to
 * @param deviceAddress the address of the Pax device that will be connected to
 */

internal suspend fun MPOSBraterix.connectDevice(deviceName: String, deviceAddress: String,callback: MPOSConnectionCallback) {

    val deviceInfo = DeviceInfo(
        DeviceInfo.CommType.BLUETOOTH,
        deviceName,
        deviceAddress
    )

    val connection = easyLink.connect(deviceInfo)
    // The raw return code is kept so it can be logged and turned into a message if the connection
    // fails.
    val isConnected = isConnected(connection)

    if (!isConnected) {
        val errorMessage = "Failed to Connect to Device ${ResponseCode.getRespCodeMsg(connection)}"
        LogConfig.helper.error(
            "Device connection failed",
            "device",
            metadata = mapOf("return_code" to connection, "device_name" to deviceName, "device_address" to deviceAddress)
        )
        callback.onError(errorMessage)
        return
    }

    // The serial number is the part of the device name after the first '-'
    serialNumber = deviceName.split("-").getOrNull(1) ?: "unknown"
    // For example, "A-123-B" gives "123". A name with no '-' gives "unknown", which is then used
    // for logging and the RKI lookup.
    LogConfig.helper.setSerial(serialNumber)
    LogConfig.helper.info(
        "Device connected successfully",
        "device",
        metadata = mapOf("serial_number" to serialNumber)
    )
    callback.onProcessing("Device connected successfully")

    val appVersion = doesEasyLinkAppVersionMatch()
    if (!appVersion) {
        // A version mismatch ends the flow here, so no keys, settings or files are applied before
        // the caller reconnects.
        resetDevice()
        callback.onError("Device application needed to be updated, please reconnect device")
        return
    }

    // Failures in performRKIIfNeeded come back through onProcessing rather than onError, so
    // configuration still runs after a failed injection.
    performRKIIfNeeded(callback)

    configureDeviceSettings(callback)

    downloadFilesToDevice()

    callback.onSuccess()
}
