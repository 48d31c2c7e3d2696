package com.calvotro.payment.model

/**
 * A Bluetooth LE reader as found by a scan or read once connected: its advertised company and
 * service ids, address and name, whether it is bonded, and what its GATT device-information and
 * battery services report. A reader that advertises the update service ([matchesService]) is in
 * DFU mode.
 */
class BleDeviceInfo(
    val companyId: Int,
    val serviceUuid: Int,
    val address: String?,
    val modelName: String?,
    isBonded: Boolean = false
) : ConnectionInfo(ConnectionType.BLE) {
    var bonded: Boolean = isBonded
    var rssi: Int? = null
    var batteryLevel: Int? = null
    var hardwareVersion: String? = null
    var firmwareVersion: String? = null
    var serialNumber: String? = null
    var softwareVersion: String? = null
    var manufacturerName: String? = null
    var hasService: Boolean? = null
    var matchesService: Boolean? = null

    /** A connected reader reports its battery level, read once and then notified. */
    val hasBattery: Boolean get() = isConnected

    val bluetoothIdentifier: String? get() = address
    val bluetoothName: String? get() = modelName
    /** The reader's identity towards the servers: its serial number. */
    val deviceId: String? get() = serialNumber
    /** The reader's board serial, as the time server is asked with it: its serial number. */
    override fun getBoardSn(): String? = serialNumber
    var serialNo: String?
        get() = serialNumber
        set(value) { serialNumber = value }
    var bleFirmwareVersion: String?
        get() = firmwareVersion
        set(value) { firmwareVersion = value }
    var secureBoardBuildVersion: String?
        get() = buildVersion
        set(value) { buildVersion = value }

    fun isBluetoothConnected(): Boolean = isConnected

    fun dfuMode(): Boolean? = matchesService

    fun setDfuMode(dfuMode: Boolean?) {
        matchesService = dfuMode
    }
}
