/*
 * Logs any throwable passed to it at error level through Timber.
 */
package com.calvotro.sdk.gosdk.cs

import timber.log.Timber

internal object ConnectErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Timber.e(it)
    }
}
