package com.calvotro.sdk.gosdk.cs

import android.bluetooth.BluetoothDevice

/**
 * removeBond is hidden on BluetoothDevice, so it is called by reflection; getMethod throws if it
 * is absent.
 */
fun BluetoothDevice.removeBond() = javaClass.getMethod("removeBond").invoke(this)
