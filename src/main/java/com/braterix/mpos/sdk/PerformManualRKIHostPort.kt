/*
 * Same manual key injection, but the caller supplies the host and port, so no environment mapping
 * happens; the result is the injector's boolean, or false on exception.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.utils.LogConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Performs manual key injection using an explicit host/port.
 */
internal suspend fun MPOSBraterix.performManualRKI(
    callback: MPOSConnectionCallback,
    host: String,
    port: String
): Boolean {
    return try {
        callback.onProcessing("Starting manual key injection…")

        val wrapped = rkiCallbackForward(callback, "Manual RKI")
        rkiManager.injectKeys(host, port, wrapped)
    } catch (e: Exception) {
        LogConfig.helper.error("Exception during manual RKI", "device", e)
        // The error is reported on the main dispatcher.
        withContext(Dispatchers.Main) {
            callback.onError("Manual RKI failed: ${e.message}")
        }
        false
    }
}
