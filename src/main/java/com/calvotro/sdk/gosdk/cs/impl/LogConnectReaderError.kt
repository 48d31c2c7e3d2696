/*
 * Logs a connect-reader flow error through Timber and emits nothing to the collector.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun FlowCollector<ReaderInfo>.logConnectReaderError(throwable: Throwable) {
    Timber.e(throwable)
}
