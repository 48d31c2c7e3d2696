/*
 * Turns each firmware update step into the reader status shown to callers. PROCESS_UPDATE carries
 * its percentage, STARTING_PROCESS reports a C600 reset, DISCONNECTING_DEVICE reports the reader
 * as disconnected, and NO_UPDATE reports it as ready. PROCESS_COMPLETED emits UpdateComplete
 * followed by Ready, so a finished update also ends ready.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo

import io.reactivex.Observable
import io.reactivex.ObservableSource

import timber.log.Timber

internal class ForceUpdateStatusMapper(private val readerInfo: ReaderInfo)
    : (ProcessUpdate.ProgressInfo) -> ObservableSource<out CardReaderStatus> {
    override fun invoke(progressInfo: ProcessUpdate.ProgressInfo): ObservableSource<out CardReaderStatus> {
        Timber.d("SB Force Update eventType is ${progressInfo.step}")

        // This when is an expression with no else, so it must name every step; a new step fails to
        // compile until it is mapped here.
        val readerStatus = when (progressInfo.step) {
            ProcessUpdate.ProcessStep.CONNECTING_DEVICE -> CardReaderStatus.Connecting
            ProcessUpdate.ProcessStep.CHECKING_FOR_UPDATE -> CardReaderStatus.CheckingForUpdate
            ProcessUpdate.ProcessStep.STARTING_PROCESS -> CardReaderStatus.ResetInProgress(readerType = ReaderInfo.ReaderType.C600)
            ProcessUpdate.ProcessStep.PROCESS_UPDATE -> CardReaderStatus.SpFirmwareUpdateInProgress(progress = progressInfo.percent)
            ProcessUpdate.ProcessStep.PROCESS_COMPLETED -> CardReaderStatus.UpdateComplete
            ProcessUpdate.ProcessStep.DISCONNECTING_DEVICE -> CardReaderStatus.Disconnected(readerInfo)
            ProcessUpdate.ProcessStep.NO_UPDATE -> CardReaderStatus.Ready(readerInfo)
        }

        return if (progressInfo.step == ProcessUpdate.ProcessStep.PROCESS_COMPLETED) {
            Observable.just(readerStatus).concatWith(Observable.just(CardReaderStatus.Ready(readerInfo)))
        } else {
            Observable.just(readerStatus)
        }
    }
}
