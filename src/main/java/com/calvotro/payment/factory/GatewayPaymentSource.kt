package com.calvotro.payment.factory

import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.RemoveCardEvent
import com.calvotro.payment.model2.PaymentGateway
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Waits for the card to leave the reader: a card still inserted gives a remove-card prompt, and
 * the stream completes once it is gone.
 */
class GatewayPaymentSource @Inject constructor(
    private val operations: PaymentOperations,
    private val lifecycle: SessionLifecycle,
    private val gateway: PaymentGateway
) {
    fun awaitRemoval(): Observable<RemoveCardEvent> =
        lifecycle.sessions().flatMap { operations.streamCardRemoval(it) }
}
