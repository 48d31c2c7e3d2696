/*
 * Passes a failed device unbind to the connection callback's onError, adding the exception
 * message.
 */
package com.braterix.mpos.sdk

internal fun unbindDeviceError(callback: MPOSConnectionCallback, e: Exception) {
    callback.onError("Device unbind failed: ${e.message}")
}
