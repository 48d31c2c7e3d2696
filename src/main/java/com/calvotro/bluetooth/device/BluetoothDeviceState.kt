package com.calvotro.bluetooth.device

interface BluetoothDeviceState {
    /**
     * Read-only to callers; an implementation may compute it on each call.
     */
    fun isKeepSBOn(): Boolean
}
