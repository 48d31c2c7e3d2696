/*
 * Runs a card read: readCard watches the connected-reader stream from cardReaderManager and, for
 * each emitted reader, calls cloverReaderPaymentImpl.readCard with one listener that forwards
 * progress, card data and scan errors to the caller's callbacks. Stream failures are logged and
 * split between the card-reader error callback and onError. Once the stream finishes, the call
 * suspends until its coroutine is cancelled, so it only ends by cancellation.
 * cancelReaderTransaction and clear pass straight to cloverReaderPaymentImpl.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.listener.ICardEventListener
import com.calvotro.sdk.gosdk.cs.model.ReaderError
import com.calvotro.sdk.gosdk.cs.model.PaymentProgressEvent
import com.calvotro.sdk.gosdk.cs.model.RequestCancelledException
import com.calvotro.sdk.gosdk.model.CSCloverError
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError

import javax.inject.Inject

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.rx2.asFlow

import timber.log.Timber

class PaymentManager @Inject constructor(
    private val cloverReaderPaymentImpl: CloverReaderPaymentImpl,
    private val cardReaderManager: ICardReaderManager
) {

    /**
     * Function consists of sequence of CloverReader calls made for reading card.
     */

    suspend fun readCard(
        onProgress: (paymentProgressEvent: PaymentProgressEvent) -> Unit,
        onCardReaderError: (CSCloverError) -> Unit,
        onError: (Throwable) -> Unit,
        onReadCardComplete: (paymentCardRequest: PaymentCardRequest) -> Unit
    ) {
        //Unify all listener in one.
        val listener = object : ICardEventListener {
            override fun onError(e: ScanError) {
                // Scan errors reach the caller as CSCloverError, not as ScanError.
                onCardReaderError(e.toCloverError())
            }

            override fun onProgress(paymentProgressEvent: PaymentProgressEvent) {
                onProgress(paymentProgressEvent)
            }

            override fun onCardReadComplete(paymentCardRequest: PaymentCardRequest) {
                onReadCardComplete(paymentCardRequest)
            }
        }
        cardReaderManager.getConnectedReader()
            .asFlow()
            .catch { cause ->
                Timber.e(cause, "Failed to read card")
                // A ReaderError goes from ReaderError to ScanError to CSCloverError and ends in
                // onCardReaderError, while any other cause reaches onError unchanged. Handling it
                // here ends the flow normally instead of throwing out of readCard.
                when (cause) {
                    is ReaderError -> listener.onError(PaymentConverter.mapReaderError(cause))
                    else -> onError(cause)
                }
            }.collectLatest {
                // collectLatest cancels a still-running block when a newer reader is emitted.
                cloverReaderPaymentImpl.readCard(listener)
            }
        // awaitCancellation never returns, so this catch runs only on cancellation. The caller
        // gets RequestCancelledException, and the rethrow keeps the cancellation propagating.
        try {
            awaitCancellation()
        } catch (e: Throwable) {
            Timber.e("readCard cancelled")
            onError(RequestCancelledException)
            throw e
        }
    }

    fun cancelReaderTransaction() {
        Timber.d("Cancel Reader Transaction")
        cloverReaderPaymentImpl.cancelTransaction()
    }

    fun clear() {
        Timber.d("Clear Reader Transaction")
        cloverReaderPaymentImpl.clear()
    }

}
