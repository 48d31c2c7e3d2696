/*
 * Turns a device model and a firmware-update progress step into a stream of card reader statuses.
 * Each step maps to one status, chosen per model where needed. When a C600 finishes its update,
 * the result becomes the reader manager's connection stream. When a C600_SB finishes,
 * UpdateComplete is followed by Ready.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.model.ProcessUpdate.ProcessStep.*
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import io.reactivex.Observable
import io.reactivex.ObservableSource
import timber.log.Timber

internal class CheckAndUpdateReadersMapper(
  private val readerInfo: ReaderInfo,
  private val readerManager: CSCloverReaderManagerImpl
) : (Pair<DeviceModel, ProcessUpdate.ProgressInfo>) -> ObservableSource<CardReaderStatus> {
  override fun invoke(pair: Pair<DeviceModel, ProcessUpdate.ProgressInfo>): ObservableSource<CardReaderStatus> {
    val deviceModel = pair.first

    val eventype = pair.second.step
    Timber.d("updateType is $deviceModel  eventype is $eventype")

    // Used as an expression, this when must cover every step, so adding a step requires a branch
    // here.
    val status = when (pair.second.step) {
      CHECKING_FOR_UPDATE -> CardReaderStatus.CheckingForUpdate
      PROCESS_UPDATE -> {
        // Only C600 reports BLE firmware progress, and every other model reports SP firmware
        // progress with the same percent.
        if (deviceModel == DeviceModel.C600) {
          CardReaderStatus.BleFirmwareUpdateInProgress(pair.second.percent)
        } else {
          CardReaderStatus.SpFirmwareUpdateInProgress(pair.second.percent)
        }
      }
      PROCESS_COMPLETED -> CardReaderStatus.UpdateComplete
      STARTING_PROCESS -> CardReaderStatus.ResetInProgress(ReaderInfo.ReaderType.C600)
      CONNECTING_DEVICE -> CardReaderStatus.Connecting
      DISCONNECTING_DEVICE -> CardReaderStatus.Disconnected(readerInfo)
      NO_UPDATE -> CardReaderStatus.Ready(readerInfo)
    }
    /**
     * If C600 device model and process completed then initiate connection
     */
    return if (deviceModel == DeviceModel.C600 && eventype == PROCESS_COMPLETED) {
      // In this branch the UpdateComplete status computed above is not emitted. Subscribers get
      // the manager's stream instead, through scanAndConnect when isDfuMode is set and through
      // connect otherwise.
      if (readerInfo.isDfuMode) {
        readerManager.scanAndConnect(readerInfo)
      } else {
        readerManager.connect(readerInfo)
      }

    } else if (deviceModel == DeviceModel.C600_SB && eventype == PROCESS_COMPLETED) {
      /**
       * If C600 SB device model and process completed then follow the status with Ready
       */
      Observable.just(status)
        .concatWith(Observable.just(CardReaderStatus.Ready(readerInfo)))
    } else {
      Observable.just(status)
    }
  }
}
