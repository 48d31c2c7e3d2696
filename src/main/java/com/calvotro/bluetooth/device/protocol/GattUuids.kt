/*
 * Holds the service and characteristic UUIDs used to talk to the device over GATT, shared through
 * the companion object.
 */
package com.calvotro.bluetooth.device.protocol

import java.util.UUID

class GattUuids {
    companion object {
        /**
         * These five UUIDs differ only in their second 16-bit group.
         */
        val updateServiceUuid: UUID =
            UUID.fromString("27B90001-89BF-4782-8EDE-F55C9B604EDA")
        val progressCharUuid: UUID =
            UUID.fromString("27B90006-89BF-4782-8EDE-F55C9B604EDA")
        val writeCharUuid: UUID =
            UUID.fromString("27B90003-89BF-4782-8EDE-F55C9B604EDA")
        val notifyCharUuid: UUID =
            UUID.fromString("27B90007-89BF-4782-8EDE-F55C9B604EDA")
        val controlCharUuid: UUID =
            UUID.fromString("27B90008-89BF-4782-8EDE-F55C9B604EDA")

        /**
         * This and the later standard values are 16-bit Bluetooth assigned numbers written on the
         * Bluetooth base UUID. 180A is Device Information, with characteristics 2A29 manufacturer
         * name, 2A24 model number, 2A25 serial number and 2A26 firmware revision.
         */
        val deviceInfoServiceUuid: UUID =
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        val manufacturerNameUuid: UUID =
            UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb")
        val modelNumberUuid: UUID =
            UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb")
        val serialNumberUuid: UUID =
            UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")
        val firmwareRevisionUuid: UUID =
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")

        /**
         * 180F is the standard Battery Service, and 2A19 is its Battery Level characteristic.
         */
        val batteryServiceUuid: UUID =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val batteryLevelUuid: UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")

        /**
         * UUID.fromString ignores case, so the uppercase hex here parses the same as the lowercase
         * entries.
         */
        val shortServiceUuid: UUID =
            UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB")
    }
}
