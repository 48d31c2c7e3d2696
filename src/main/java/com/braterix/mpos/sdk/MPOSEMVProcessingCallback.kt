/*
 * Callbacks reporting EMV processing errors and current progress step messages.
 */
package com.braterix.mpos.sdk

interface MPOSEMVProcessingCallback {
    fun onError(errorMessage: String)

    fun onProcessing(currentStepMessage: String)
}
