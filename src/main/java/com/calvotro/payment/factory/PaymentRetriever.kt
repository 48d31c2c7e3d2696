/*
 * Bridges the coroutine session flow to RxJava and streams the card events the payment operations
 * produce for one swipe result.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.CardEntryResult
import com.calvotro.payment.model.CardEvent
import io.reactivex.Observable
import javax.inject.Inject
import kotlinx.coroutines.rx2.asObservable

class PaymentRetriever @Inject constructor(
    val paymentProcessor: PaymentOperations,
    private val lifecycle: SessionLifecycle
) {

    /**
     * An empty session flow ends in PaymentException; flatMap merges every emitted session's
     * stream, so events from several sessions can interleave.
     */
    fun observePayments(swipe: CardEntryResult): Observable<CardEvent> =
        lifecycle.observeState().asObservable()
            .switchIfEmpty(Observable.error { PaymentException() })
            .flatMap { session ->
                paymentProcessor.streamSwipeResult(session, swipe)
            }

}
