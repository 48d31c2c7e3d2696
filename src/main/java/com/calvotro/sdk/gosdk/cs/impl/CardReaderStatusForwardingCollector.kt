/*
 * Forwards each card reader status collected from a flow into the SDK's shared status state.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import kotlinx.coroutines.flow.FlowCollector

internal class CardReaderStatusForwardingCollector(private val impl: CSGoSdkImpl) :
    FlowCollector<CardReaderStatus> {
    override suspend fun emit(value: CardReaderStatus) {
        // tryEmit does not suspend, and its Boolean result is ignored here.
        impl.cardReaderStatusState.tryEmit(value)
    }
}
