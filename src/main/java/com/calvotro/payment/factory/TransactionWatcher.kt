/*
 * Runs the per-session permission pipeline as an Rx Completable that completes when the session
 * state flow ends, discarding every emitted result.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.api.session.TransactionCoroutines
import com.calvotro.payment.model2.SecureTimeApi
import io.reactivex.Completable
import javax.inject.Inject
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.rx2.asObservable

class TransactionWatcher @Inject constructor(
    private val lifecycle: SessionLifecycle,
    val processor: SecureTimeApi,
    val updater: TransactionCoroutines
) {
    /**
     * An empty state flow throws PaymentException, so the Completable errors instead of
     * completing; MappedFlow reads processor and updater through this instance.
     */
    fun observeTransactions(): Completable =
        MappedFlow(lifecycle.observeState().onEmpty { throw PaymentException() }, this).asObservable()
            .ignoreElements()
}
