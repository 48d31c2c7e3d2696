package com.calvotro.bluetooth.device

interface BluetoothDeviceState {
    /**
     * Read-only to callers; an implementing getter may still compute it on each read.
     */
    val isKeepSBOn: Boolean
}
