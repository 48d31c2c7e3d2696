/*
 * Turns session device-status callbacks into CardReaderStatus events on an emitter, and keeps the
 * reader manager's teaLeaf, readerStatus and forgetReader fields in step. A connected report while
 * teaLeaf is set and not marked disconnected counts as a battery change. A disconnect whose
 * identifier matches forgetReader reports Deleted. A failure clears state and ends the stream with
 * an error.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.util.ConverterUtil
import com.calvotro.sdk.v3.payment.client.listener.SessionCallback
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2
import com.calvotro.sdk.v3.payment.client.model.ScanError
import io.reactivex.ObservableEmitter
import timber.log.Timber

class ConnectStatusListener(
  private val readerManager: CSCloverReaderManagerImpl,
  private val emitter: ObservableEmitter<CardReaderStatus>
) : SessionCallback.StatusListener() {
  override fun onDeviceStatusChanged(deviceInfo: DeviceInfo2) {
    Timber.d("Clover card reader device status changed : $deviceInfo")

    val reader = ConverterUtil.mapReaderInfo(deviceInfo)

    val newStatus = if (deviceInfo.connected == true) {
      val lastDeviceInfo = readerManager.teaLeaf
      // A null connected flag on teaLeaf counts as connected. For example, stored connected=null
      // with new connected=true gives BatteryPercentChanged, and only the battery level is copied.
      if (lastDeviceInfo != null && lastDeviceInfo.connected != false) {
        lastDeviceInfo.batteryLevel = reader.battery
        CardReaderStatus.BatteryPercentChanged(reader)
      } else {
        CardReaderStatus.Connected(reader)
      }
    } else {
      // readerStatus is cleared on every disconnect, whether or not the reader was forgotten.
      readerManager.readerStatus = null

      val readerInfoForgot = readerManager.forgetReader
      val identifierForgot = readerInfoForgot?.bluetoothIdentifier

      // Both identifiers must be non-null and equal, so a different reader disconnecting leaves
      // forgetReader set for later.
      if (readerInfoForgot != null && identifierForgot != null && identifierForgot == reader.bluetoothIdentifier) {
        readerManager.forgetReader = null
        CardReaderStatus.Deleted(reader)
      } else {
        CardReaderStatus.Disconnected(reader)
      }
    }

    // Battery-only changes are applied to the stored device info above,
    // so it is replaced only for other status changes
    if (newStatus !is CardReaderStatus.BatteryPercentChanged) {
      readerManager.teaLeaf = deviceInfo
    }
    if (!emitter.isDisposed) {
      emitter.onNext(newStatus)
    }
  }

  override fun onFailed(error: ScanError) {
    Timber.d("Clover card reader device error : $error")
    readerManager.teaLeaf = null
    readerManager.readerStatus = null
    if (!emitter.isDisposed) {
      // Only the ScanError message survives, wrapped in a plain Exception.
      emitter.onError(Exception(error.message))
    }
  }
}
