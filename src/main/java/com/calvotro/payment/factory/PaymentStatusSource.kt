/*
 * Forwards the chosen PaymentEmiInfo to the payment operations for each emitted session.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.sdk.v3.payments.PaymentEmiInfo
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Hands the installment plan the cardholder chose to the running transaction.
 */
class PaymentStatusSource @Inject constructor(
    private val operations: PaymentOperations,
    private val lifecycle: SessionLifecycle
) {
    /**
     * Nothing is sent without a session, because an empty stream fails with PaymentException
     * before submitEmiInfo runs.
     */
    fun applyEmi(info: PaymentEmiInfo): Completable = lifecycle.sessions().flatMapCompletable { operations.submitEmiInfo(info) }
}
