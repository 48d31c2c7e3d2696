package com.calvotro.sdk.gosdk.cs

import com.calvotro.payment.model.al
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo

import io.reactivex.Observable
import io.reactivex.ObservableSource

import timber.log.Timber

/**
 * Turns each force-update progress event into the card reader statuses to emit, in order.
 */
internal class ForceUpdateStatusMapper(private val readerInfo: ReaderInfo)
    : (al.c) -> ObservableSource<out CardReaderStatus> {
    override fun invoke(progressInfo: al.c): ObservableSource<out CardReaderStatus> {
        Timber.d("SB Force Update eventType is ${progressInfo.a()}")

        // This when has no else branch, so a new event type must be mapped here before this
        // compiles.
        val readerStatus = when (progressInfo.a()) {
            al.d.CONNECTING_DEVICE -> CardReaderStatus.Connecting
            al.d.CHECKING_FOR_UPDATE -> CardReaderStatus.CheckingForUpdate
            al.d.STARTING_PROCESS -> CardReaderStatus.ResetInProgress(readerType = ReaderInfo.ReaderType.C600)
            al.d.PROCESS_UPDATE -> CardReaderStatus.SpFirmwareUpdateInProgress(percentage = progressInfo.b())
            al.d.PROCESS_COMPLETED -> CardReaderStatus.UpdateComplete
            al.d.DISCONNECTING_DEVICE -> CardReaderStatus.Disconnected(readerInfo)
            al.d.NO_UPDATE -> CardReaderStatus.Ready(readerInfo)
        }

        // A completed update emits UpdateComplete and then Ready, in that order.
        return if (progressInfo.a() == al.d.PROCESS_COMPLETED) {
            Observable.just(readerStatus).concatWith(Observable.just(CardReaderStatus.Ready(readerInfo)))
        } else {
            Observable.just(readerStatus)
        }
    }
}
