/*
 * Logs a connectReader failure at error level through Timber.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.model.CSCloverError
import timber.log.Timber

internal val connectReaderErrorLogger: (cloverError: CSCloverError) -> Unit = {
    Timber.e("connectReader Error: $it")
}
