/*
 * Runs the cancel and the secure-session close in order for each session the lifecycle emits.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.PaymentSync
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model2.PaymentGateway
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Cancels the transaction on the reader, then closes its secure entry session.
 */
class TipProcessor @Inject constructor(
    private val operations: PaymentOperations,
    private val sync: PaymentSync,
    private val lifecycle: SessionLifecycle,
    private val gateway: PaymentGateway
) {
    /**
     * andThen starts closeSession only after cancelPayment completes. If the cancel fails, the
     * session is not closed and the error reaches the caller.
     */
    fun stop(): Completable = lifecycle.sessions().flatMapCompletable { session ->
        operations.cancelPayment(session).andThen(sync.closeSession(session))
    }
}
