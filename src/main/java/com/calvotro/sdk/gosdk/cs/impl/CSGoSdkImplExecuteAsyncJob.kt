/*
 * Runs a suspending action, captures its result or failure, then on the main dispatcher hands that
 * outcome to onSuccess or onError before calling onComplete.
 */
package com.calvotro.sdk.gosdk.cs.impl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun <T> executeAsyncJob(
    action: suspend () -> T,
    onSuccess: (T) -> Unit,
    onComplete: () -> Unit,
    onError: (Throwable) -> Unit,
) {
    val result = runCatching { action() }
    // Callbacks are delivered on the main thread
    withContext(Dispatchers.Main) {
        result.onSuccess(onSuccess).onFailure(onError)
        onComplete()
    }
}
