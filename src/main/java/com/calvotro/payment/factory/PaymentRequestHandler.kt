/*
 * Forwards a chosen AidCandidate to the payment operations once for each session the lifecycle
 * emits.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Hands the application the cardholder chose to the running transaction.
 */
class PaymentRequestHandler @Inject constructor(
    private val operations: PaymentOperations,
    private val lifecycle: SessionLifecycle,
    private val kernelSource: SecureTimeApi,
    private val gateway: PaymentGateway,
    private val paramResolver: ParamResolver,
    private val merchants: TaxService
) {
    /**
     * The session only triggers the call, because the candidate goes to submitAbort on its own.
     * Each emitted session therefore sends it again, and with no session the Completable fails
     * with PaymentException.
     */
    fun applyApplication(application: AidCandidate): Completable =
        lifecycle.sessions().flatMapCompletable { operations.submitAbort(application) }
}
