/*
 * Checks a reader's reported state before it is used. A tampered or unprovisioned reader is
 * disconnected and the Completable then fails with a matching ReaderError; any other state
 * completes at once. The constructor's readerInfo only drives logging, while the decision uses the
 * deviceInfo passed to invoke.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.ReaderError
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2
import com.calvotro.sdk.v3.payment.client.model.DeviceState
import com.calvotro.sdk.v3.payment.client.model.SigningState
import io.reactivex.Completable
import io.reactivex.CompletableSource
import timber.log.Timber

internal class CheckDeviceStatusMapper(
  private val readerInfo: DeviceInfo2,
  private val readerManager: CSCloverReaderManagerImpl
) : (DeviceInfo2) -> CompletableSource {
  override fun invoke(deviceInfo: DeviceInfo2): CompletableSource {
    Timber.d("Check device status.")
    // Logging only; a payment key type of "0" does not change the result.
    if (readerInfo.paymentKeyType.equals("0")) {
      Timber.i("${readerInfo.serialNo} INSTALLED PAYMENT KEYS - TEST")
    }
    // Tamper is checked first, so a reader that is both tampered and unprovisioned reports
    // READER_TAMPERED.
    return if (deviceInfo.deviceState == DeviceState.TAMPER_DETECTED) {
      // Disconnect output and disconnect errors are dropped, so the ReaderError that follows is
      // what subscribers receive.
      readerManager.disconnect()
        .ignoreElements()
        .onErrorComplete()
        .andThen(
          Completable.error(
            ReaderError(
              ReaderError.ErrorType.READER_TAMPERED,
              "Reader is Tampered."
            )
          )
        )
    } else if (deviceInfo.signingState == SigningState.NOT_PROVISIONED) {
      readerManager.disconnect()
        .ignoreElements()
        .onErrorComplete()
        .andThen(
          Completable.error(
            ReaderError(
              ReaderError.ErrorType.READER_NOT_PROVISIONED,
              "Reader is not Provisioned."
            )
          )
        )
    } else {
      Completable.complete()
    }
  }
}
