/*
 * Runs the cardholder's surcharge decision against each session the lifecycle emits, choosing
 * between the payment operations' confirm and cancel calls.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.model.ConfirmParam
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.model2.SecureTimeApi
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Applies the cardholder's answer to the surcharge challenge: accepted, the payment is confirmed;
 * refused, it is cancelled.
 */
class PaymentProcessor2 @Inject constructor(
    private val operations: PaymentOperations,
    private val lifecycle: SessionLifecycle,
    private val kernelSource: SecureTimeApi,
    private val paramResolver: ParamResolver,
    private val gateway: PaymentGateway
) {
    /**
     * The same flag decides the call for every session, and confirm is sent with a default
     * ConfirmParam. With no session the result fails with PaymentException, and it completes only
     * after the session stream and each inner call have completed.
     */
    fun applySurcharge(accepted: Boolean): Completable = lifecycle.sessions().flatMapCompletable { session ->
        if (accepted) operations.confirmPayment(session, ConfirmParam()) else operations.cancelPayment(session)
    }
}
