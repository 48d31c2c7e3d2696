package com.calvotro.payment.data

import com.calvotro.payment.model.ConnectionInfo

/**
 * Both getters may return null, so callers must handle it.
 */
interface DeviceInfo2 {

    fun getSupportedDevice(): ConnectionInfo.ConnectionType?
    fun getBuildFlavor(): ConnectionInfo.BuildFlavor?
}
