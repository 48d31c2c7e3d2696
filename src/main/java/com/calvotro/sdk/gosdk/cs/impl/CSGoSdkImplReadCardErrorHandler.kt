/*
 * Adapts a CSCloverError callback into a read-card error: invoking it logs the error, clears
 * chargeCardReaderIsInflight on impl and emits an error state, ignoring the returned
 * ChannelResult.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import com.calvotro.sdk.gosdk.model.CSCloverError
import kotlinx.coroutines.channels.ChannelResult
import timber.log.Timber

internal class CSGoSdkImplReadCardErrorHandler(
    private val impl: CSGoSdkImpl,
    private val emitState: (ReadCardState) -> ChannelResult<Unit>,
) : (CSCloverError) -> Unit {
    override fun invoke(e: CSCloverError) {
        Timber.e("chargeCardReader Error: $e")
        impl.chargeCardReaderIsInflight.value = false
        emitState(ReadCardState.OnReadCardError(e))
    }
}
