/*
 * Bridges a key-injection config callback to a Completable. Success completes it, while any
 * failure becomes an RKI_EXCEPTION ReaderError without the ScanError details.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.ReaderError
import com.calvotro.sdk.v3.payment.client.listener.ConfigListener
import com.calvotro.sdk.v3.payment.client.model.ScanError
import io.reactivex.CompletableEmitter

class RkiConfigCallback(private val emitter: CompletableEmitter) : ConfigListener.Callback() {
  override fun onSuccess() {
    if (!emitter.isDisposed) {
      emitter.onComplete()
    }
  }

  override fun onFailed(error: ScanError) {
    if (!emitter.isDisposed) {
      emitter.onError(ReaderError(ReaderError.ErrorType.RKI_EXCEPTION, "Unable to inject keys."))
    }
  }
}
