package com.calvotro.sdk.gosdk.cs.impl

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.calvotro.sdk.gosdk.cs.CSGoSdk
import com.calvotro.sdk.gosdk.cs.model.CSGoSdkCallback
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.cs.util.CSCoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * The callback forms of CSGoSdk, on its Flow forms: values and the failure reach the callback on the main
 * dispatcher, for as long as the lifecycle owner lives (or the SDK, without one).
 */
internal abstract class CSGoSdkCallbackVariantsImpl(private val dispatchers: CSCoroutineDispatchers) : CSGoSdk {

    private val callbackScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    private fun <T> Flow<T>.deliverTo(lifecycleOwner: LifecycleOwner?, callback: CSGoSdkCallback<T>) {
        (lifecycleOwner?.lifecycleScope ?: callbackScope).launch(dispatchers.main) {
            catch { callback.onError(it) }.collect { callback.onNext(it) }
        }
    }

    override fun observeCardReaderStatus(lifecycleOwner: LifecycleOwner?, callback: CSGoSdkCallback<CardReaderStatus>) =
        observeCardReaderStatus().deliverTo(lifecycleOwner, callback)

    override fun observeReadCardState(lifecycleOwner: LifecycleOwner?, callback: CSGoSdkCallback<ReadCardState>) =
        observeReadCardState().deliverTo(lifecycleOwner, callback)

    override fun readCard(lifecycleOwner: LifecycleOwner?, callback: CSGoSdkCallback<ReadCardState>) =
        readCard().deliverTo(lifecycleOwner, callback)

    override fun scanForReaders(lifecycleOwner: LifecycleOwner?, callback: CSGoSdkCallback<ReaderInfo>) =
        scanForReaders().deliverTo(lifecycleOwner, callback)
}

/**
 * One card read: each state goes to the readCard flow (emitState) and, when given, to a callback.
 */
internal suspend fun CSGoSdkImpl.readCardAction(emitState: (ReadCardState) -> Unit, callback: CSGoSdkCallback<ReadCardState>?) =
    readCardCollector(this) { state ->
        emitState(state)
        callback?.onNext(state)
    }
