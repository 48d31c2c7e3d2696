/*
 * Logs a reader disconnection failure at error level through Timber.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.model.CSCloverError
import timber.log.Timber

internal val disconnectErrorLogger: (cloverError: CSCloverError) -> Unit = {
    Timber.e("disconnectReader Error: $it")
}
