/*
 * Injects keys using the host and port that EnvironmentMapper derives from the merchant's
 * environment, returning the injection result or false if anything throws.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.rki.EnvironmentMapper
import com.braterix.mpos.utils.LogConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Performs RKI using the host/port mapped from the environment in merchantDataInternal.
 */
internal suspend fun MPOSBraterix.performManualRKI(
    callback: MPOSConnectionCallback
): Boolean {
    return try {
        callback.onProcessing("Starting manual key injection…")

        val keyType = EnvironmentMapper.toKeyType(merchantDataInternal.env)
        val wrapped = rkiCallbackForward(callback, "Manual RKI")
        rkiManager.injectKeys(keyType.host, keyType.port, wrapped)
    } catch (e: Exception) {
        LogConfig.helper.error("Exception during manual RKI", "device", e)
        // Only the error is switched to the main dispatcher; the opening progress message runs on
        // the caller's context.
        withContext(Dispatchers.Main) {
            callback.onError("Manual RKI failed: ${e.message}")
        }
        false
    }
}
