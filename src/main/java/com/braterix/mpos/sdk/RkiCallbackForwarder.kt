/*
 * Adapts RKI status events to an MPOSConnectionCallback. Each event is logged and then passed to
 * onProcessing with the prefix added, so the caller sees the key-injection steps as ordinary
 * progress messages.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.rki.RkiStatusListener
import com.braterix.mpos.utils.LogConfig

/**
 * Forwards RKI status callbacks to the original connection callback
 */
internal class RkiCallbackForwarder(
    private val prefix: String,
    private val callback: MPOSConnectionCallback
) : RkiStatusListener {
    override fun onRKIProgress(message: String) {
        LogConfig.helper.logInfo("$prefix progress: $message", "device")
        callback.onProcessing("$prefix: $message")
    }

    override fun onRKISuccess(message: String) {
        LogConfig.helper.logDebug("$prefix successful: $message", "device")
        callback.onProcessing("$prefix successful: $message")
    }

    /**
     * Errors also arrive through onProcessing, not onError.
     */
    override fun onRKIError(error: String) {
        LogConfig.helper.logError("$prefix failed: $error", "device")
        callback.onProcessing("$prefix failed: $error")
    }
}
