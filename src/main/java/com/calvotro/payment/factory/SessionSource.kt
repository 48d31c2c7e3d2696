package com.calvotro.payment.factory

import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.api.session.SessionLifecycle
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable

/**
 * The reader session that a use case works in: each session the lifecycle emits; none fails with
 * PaymentException, as in the other use cases.
 */
internal fun SessionLifecycle.sessions(): Observable<SessionContext> =
    observeState().asObservable().switchIfEmpty(Observable.error(PaymentException()))
