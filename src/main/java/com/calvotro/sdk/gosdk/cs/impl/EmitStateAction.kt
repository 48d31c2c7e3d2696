package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope

/**
 * Publishes the state to the SDK's read card status and sends it into the readCard flow.
 */
private class EmitStateAction(
    private val impl: CSGoSdkImpl,
    private val scope: ProducerScope<ReadCardState>
): (ReadCardState) -> ChannelResult<Unit> {
    override fun invoke(readCardState: ReadCardState): ChannelResult<Unit> =
        impl.readCardStatusState.tryEmit(readCardState).run {
            scope.trySend(readCardState)
        }
}
