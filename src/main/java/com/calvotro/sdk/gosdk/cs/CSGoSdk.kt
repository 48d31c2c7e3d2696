package com.calvotro.sdk.gosdk.cs

import androidx.lifecycle.LifecycleOwner

import com.calvotro.sdk.gosdk.cs.model.CSGoSdkCallback
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Most observers and actions have a callback form bound to an optional LifecycleOwner and a
 * coroutine Flow form.
 */
interface CSGoSdk {
    /**
     * sdk version
     */
    companion object {
        /**
         * Not const, so Java callers read it through the companion getter.
         */
        val SDK_VERSION = "1.1.2"
    }

    // region observables
    /**
     * the high level card reader status.
     */
    fun observeCardReaderStatus(lifecycleOwner: LifecycleOwner?,
                                callback: CSGoSdkCallback<CardReaderStatus>)
    /**
     * the high level card reader status.
     */
    fun observeCardReaderStatus(): SharedFlow<CardReaderStatus>

    /**
     * the current read card state, updates during read card.
     */
    fun observeReadCardState(lifecycleOwner: LifecycleOwner?,
                             callback: CSGoSdkCallback<ReadCardState>)
    /**
     * the current read card state, updates during read card.
     */
    fun observeReadCardState(): SharedFlow<ReadCardState>
    // endregion

    // region reader actions
    fun readCard(lifecycleOwner: LifecycleOwner?, callback: CSGoSdkCallback<ReadCardState>)
    /**
     * Returns a plain Flow, unlike the observe methods, which return SharedFlow.
     */
    fun readCard(): Flow<ReadCardState>
    fun cancelTransaction()
    /**
     * Connect and disconnect return nothing, so the outcome has to be followed through the status
     * observers.
     */
    fun connect(readerInfo: ReaderInfo)
    fun disconnect(readerInfo: ReaderInfo)
    // endregion

    // region pairing/bluetooth

    /**
     * scan for bluetooth card readers.
     */
    fun scanForReaders(lifecycleOwner: LifecycleOwner?, callback: CSGoSdkCallback<ReaderInfo>)

    /**
     * scan for bluetooth card readers.
     */
    fun scanForReaders(): Flow<ReaderInfo>
    // endregion
}
