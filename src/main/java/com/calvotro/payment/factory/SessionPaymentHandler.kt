/*
 * Forwards the chosen Account to the payment operations for each emitted session.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.Account
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Hands the account the cardholder chose to the running transaction.
 */
class SessionPaymentHandler @Inject constructor(
    private val operations: PaymentOperations,
    private val lifecycle: SessionLifecycle
) {
    /**
     * Only CREDIT or DEBIT can arrive here. An empty session stream fails with PaymentException
     * instead of calling submitAuthorization.
     */
    fun applyAccount(account: Account): Completable = lifecycle.sessions().flatMapCompletable { operations.submitAuthorization(account) }
}
