/*
 * Routes a DccSelection by its event type to a session sync, an asynchronous gateway call or a
 * synchronous card submission, each wrapped in a Completable. Types not listed fail with an error.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.PaymentSync
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model2.PaymentGateway
import io.reactivex.Completable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import javax.inject.Inject

class PaymentEventDispatcher @Inject constructor(
        private val processor: PaymentSync,
        private val cardHandler: PaymentOperations,
        private val eventRouter: PaymentGateway) {

    /**
     * defer reads eventData.type at each subscription, so subscribing twice dispatches the event
     * twice.
     */
    fun handle(eventData: DccSelection) = Completable.defer {
        when (eventData.type) {
            EventType.SECURE_ENTRY_BYPASS -> processor.syncSession(eventData)
            // handleEvent runs in GlobalScope, so its errors go to coroutine exception handling
            // rather than this Completable, and disposing the subscriber does not cancel it.
            EventType.OVER_OFFLINE_THRESHOLD,
            EventType.DUPLICATE_PAYMENT,
            EventType.TOKENIZE_CARD,
            EventType.CONFIRM_MID,
            EventType.CONFIRM_FISCAL_INVOICE,
            EventType.CONFIRM_INSTALLMENTS,
            EventType.CONFIRM_PLAN,
            EventType.CONFIRM_FINAL_AMOUNT ->
                Completable.fromCallable { launchEvent(eventData) }
            // These types complete or fail with the Completable that submitSync returns.
            EventType.CONFIRM_LAST_FOUR,
            EventType.OFFER_MERCHANT_FORCE,
            EventType.PIN_TRY_LIMIT_EXCEEDED,
            EventType.SHOW_CARD_REMOVAL_MESSAGE,
            EventType.TRY_AGAIN -> cardHandler.submitSync(eventData)
            else -> Completable.error(Throwable("Not supported Event Type"))
        }
    }

    // Fire-and-forget: the completable finishes as soon as the coroutine is started.
    private fun launchEvent(event: DccSelection) = GlobalScope.launch {
        eventRouter.handleEvent(event)
    }
}
