/*
 * Maps a Kotlin Result onto callbacks: success passes the value on, and failure wraps the
 * throwable's message, which may be null, in an UNKNOWN generic error.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.model.CSCloverGenericError
import com.calvotro.sdk.gosdk.model.GenericErrorCode
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.handleAsyncResult(
    result: Result<Any?>,
    onSuccess: (result: Any?) -> Unit,
    onComplete: () -> Unit,
    onError: (cloverError: CSCloverGenericError) -> Unit
) {
    // In both branches onComplete runs after the outcome callback.
    result.fold(onSuccess = {
        onSuccess(it)
        onComplete()
    }, onFailure = {
        onError(CSCloverGenericError(GenericErrorCode.UNKNOWN, it.message))
        onComplete()
    })
}
