/*
 * Logs an error passed to an async callback through Timber.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.model.CSCloverError
import timber.log.Timber

internal val logAsyncError: (CSCloverError) -> Unit = { error ->
    Timber.e("EmptyApiCallback.onError: $error")
}
