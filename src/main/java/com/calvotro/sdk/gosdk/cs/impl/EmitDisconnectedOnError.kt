/*
 * Error path for a card reader status flow: logs the throwable and publishes Disconnected for the
 * given reader to the SDK's shared state, not to the receiving collector.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun FlowCollector<CardReaderStatus>.emitDisconnectedOnError(
    impl: CSGoSdkImpl,
    readerInfo: ReaderInfo,
    throwable: Throwable
) {
    Timber.e(throwable)
    impl.cardReaderStatusState.tryEmit(CardReaderStatus.Disconnected(readerInfo))
}
