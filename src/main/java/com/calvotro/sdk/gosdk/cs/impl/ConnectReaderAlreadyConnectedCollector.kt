/*
 * Handles finding a reader already connected when a connection starts: it logs that reader and
 * then disconnects it through the SDK.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ConnectReaderAlreadyConnectedCollector(private val impl: CSGoSdkImpl) :
    FlowCollector<ReaderInfo> {
    override suspend fun emit(value: ReaderInfo) {
        Timber.i("connectReader: already connected to $value, disconnecting first")
        // Disconnects the emitted reader, which is the current one, not the reader being
        // connected.
        impl.disconnect(value)
    }
}
