package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import kotlinx.coroutines.channels.ProducerScope

/**
 * Action to send the final state into the readCard flow and then close it.
 */
internal class EmitAndCloseAction(
    private val scope: ProducerScope<ReadCardState>,
): (ReadCardState) -> Unit {
    override fun invoke(finalState: ReadCardState) {
        // Send before closing, or the closed channel would refuse the final state.
        scope.trySend(finalState)
        scope.close()
    }
}
