package com.braterix.mpos.sdk

/**
 * Connection callback that ignores all events.
 */
class ResetDeviceConnectionCallback : MPOSConnectionCallback {
    /**
     * Every event is dropped; nothing is logged or forwarded.
     */
    override fun onSuccess() {
    }

    override fun onError(errorMessage: String) {
    }

    override fun onProcessing(currentStepMessage: String) {
    }
}
