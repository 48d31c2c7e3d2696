/*
 * Forwards the chosen Language to the payment operations for each emitted session.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.engine.model.Language
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Hands the language the cardholder chose to the running transaction.
 */
class PaymentSessionAdapter @Inject constructor(
    private val operations: PaymentOperations,
    private val lifecycle: SessionLifecycle
) {
    /**
     * An empty session stream fails with PaymentException. The session itself is not passed to
     * submitDetect.
     */
    fun applyLanguage(language: Language): Completable = lifecycle.sessions().flatMapCompletable { operations.submitDetect(language) }
}
