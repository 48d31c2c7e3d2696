/*
 * Callbacks reporting connection success, an error message, or progress steps.
 */
package com.braterix.mpos.sdk

interface MPOSConnectionCallback {
    fun onSuccess()

    fun onError(errorMessage: String)

    fun onProcessing(currentStepMessage: String)
}
