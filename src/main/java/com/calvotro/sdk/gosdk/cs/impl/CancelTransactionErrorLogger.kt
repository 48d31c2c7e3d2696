/*
 * Logs a failed attempt to cancel a transaction at error level through Timber.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.model.CSCloverError
import timber.log.Timber

internal val cancelTransactionErrorLogger: (cloverError: CSCloverError) -> Unit = {
    Timber.e("Error while attempting to cancel transaction: $it")
}
