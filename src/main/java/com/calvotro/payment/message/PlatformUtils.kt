package com.calvotro.payment.message

import com.calvotro.device.DeviceChecks

/**
 * Indicating the current platform the client app is running.
 */
object PlatformUtils {

    /**
     * @return true if app is running on a Clover device
     */
    @JvmStatic
    val isClover: Boolean
        get() = DeviceChecks.IS_CLOVER

    /**
     * @param featureName - device name to check
     * @return - true if the device matches the given name
     */
    @JvmStatic
    fun isEnabled(featureName: String?): Boolean {
        // featureName is matched as a device name, so this reports device identity rather than any
        // feature setting.
        return DeviceChecks.isDevice(featureName)
    }
}
