package com.braterix.mpos.sdk

import com.braterix.mpos.utils.LogConfig

/**
 * Performs Remote Key Injection if needed for device security
 * Checks if RKI has already been completed, and if not, performs the injection
 */
internal suspend fun MPOSBraterix.performRKIIfNeeded(callback: MPOSConnectionCallback) {
    try {
        callback.onProcessing("Checking key injection status…")
        LogConfig.helper.info("Checking if RKI is needed", "device")

        // Null means this serial has no recorded injection. Otherwise the value is the environment
        // it was injected for.
        val injectedEnv = rkiManager.getEnvForSerial(serialNumber)

        if (injectedEnv == null) {   //not injected
            performRKIInjection(callback)
        } else if (injectedEnv != merchantDataInternal.env) { //device previously injected, but environment changed
            // A record for a different environment forces re-injection, whether or not keys are
            // present on the device.
            LogConfig.helper.info(
                "Device has already been injected, however environment has changed",
                "device",
                metadata = mapOf("serial_number" to serialNumber)
            )
            callback.onProcessing("Device $serialNumber has already been injected, however environment has changed")
            performRKIInjection(callback)
        }
        else if (rkiManager.checkKeyInjected()){
            // Injection is skipped only when the recorded environment matches and keys are found
            // on the device.
            LogConfig.helper.info(
                "RKI has already been completed",
                "device",
                metadata = mapOf("serial_number" to serialNumber)
            )
            callback.onProcessing("RKI has already been completed")

        }
        else {
            // A matching record is not enough on its own. Missing keys still trigger injection.
            LogConfig.helper.info(
                "Device marked as injected, but keys not found on device",
                "device",
                metadata = mapOf("serial_number" to serialNumber)
            )
            callback.onProcessing("Device $serialNumber has already been marked as injected, however keys are not found on device")
            performRKIInjection(callback)
        }

    } catch (e: Exception) {
        // Any failure during the RKI check / injection flow is treated as non-blocking
        LogConfig.helper.error(
            "Exception during RKI process",
            "device",
            e,
            mapOf("serial_number" to serialNumber)
        )
        // The failure is reported as progress, not through onError, so connectDevice goes on to
        // settings and file download without keys.
        callback.onProcessing("RKI process failed: ${e.message} (continuing without keys)")
    }
}
