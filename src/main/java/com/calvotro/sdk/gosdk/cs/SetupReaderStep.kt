/*
 * Finishes reader setup once device info is known. It sets the secure board time, checks device
 * status, then configures the reader, starting each only after the previous one completes.
 * Statuses from configuration pass through, except Ready, which is rebuilt from teaLeaf and stored
 * in readerStatus.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.cs.util.ConverterUtil
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2

import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class SetupReaderStep
constructor(private val manager: CSCloverReaderManagerImpl, private val readerInfo: ReaderInfo,
            private val status: CardReaderStatus) :
    (DeviceInfo2) -> ObservableSource<out CardReaderStatus> {

    override operator fun invoke(deviceInfo: DeviceInfo2): ObservableSource<out CardReaderStatus> {
        // SetSBTimeStep completes even when setting the time fails, so a failed time update does
        // not stop setup.
        return manager.setSBTime(readerInfo)
            .andThen(manager.checkDeviceStatus(deviceInfo))
            .andThen(manager.configureReader(status))
            .flatMap {
                // special case, the ready status carries the reader info stored by the getDeviceInfo callback.
                if (it is CardReaderStatus.Ready) {
                    val readyStatus = CardReaderStatus.Ready(ConverterUtil.mapReaderInfo(manager.teaLeaf))
                    // readerStatus is set in doOnNext, only when Ready is actually emitted
                    // downstream.
                    return@flatMap Observable.just(readyStatus as CardReaderStatus).doOnNext {
                        manager.readerStatus = readyStatus
                    }
                }
                Observable.just(it)
            }
    }
}
