/*
 * Logs the boolean and returns it unchanged, passing only true as a filter.
 */
package com.calvotro.sdk.gosdk.cs

import timber.log.Timber

internal object ShouldUpdateLogger : (Boolean) -> Boolean {
    override operator fun invoke(it: Boolean): Boolean {
        Timber.d("SB Time, should Update $it")
        return it
    }
}
