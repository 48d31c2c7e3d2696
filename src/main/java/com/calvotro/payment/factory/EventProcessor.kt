/*
 * Resets the payment session for each state the session lifecycle emits, all exposed as one
 * Completable.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import javax.inject.Inject

class EventProcessor @Inject constructor(
        private val cardHandler: PaymentOperations,
        private val eventSource: SessionLifecycle) {

    /**
     * A stream that completes without emitting fails with PaymentException; otherwise completion
     * waits for upstream and every reset.
     */
    fun processItems() = eventSource
            .observeState()
            .asObservable()
            .switchIfEmpty(Observable.error{ noItemError() })
            .flatMapCompletable { cardHandler.resetSession(it) }

    private fun noItemError(): Throwable = PaymentException()
}
