package com.calvotro.terminal.checkout.events

/**
 * A choice made during checkout, posted to the payment flow's event bus; subscribers pick the
 * events they wait for by class.
 */
abstract class CheckoutEvent(val eventType: EventType) {

    enum class EventType {
        SELECT_APP,
        SELECT_LANGUAGE,
        SELECT_ACCOUNT,
        CASHBACK,
        DCC,
        GLOBAL_BIN_EVENT,
        CANCEL_EVENT
    }
}
