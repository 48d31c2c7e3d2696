/*
 * Reacts to a reader disconnect by clearing the SDK's in-flight charge flag and publishing a
 * Disconnected status.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import kotlinx.coroutines.flow.FlowCollector

internal class DisconnectedReaderCollector(
    private val impl: CSGoSdkImpl,
    private val readerInfo: ReaderInfo
) : FlowCollector<ReaderInfo> {
    override suspend fun emit(value: ReaderInfo) {
        impl.chargeCardReaderIsInflight.value = false
        // The status names the readerInfo given at construction, not the emitted value.
        impl.cardReaderStatusState.tryEmit(CardReaderStatus.Disconnected(readerInfo))
    }
}
