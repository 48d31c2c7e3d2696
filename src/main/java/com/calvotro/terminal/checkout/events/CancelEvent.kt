package com.calvotro.terminal.checkout.events

/**
 * The transaction has been canceled.
 */
class CancelEvent: CheckoutEvent(CheckoutEvent.EventType.CANCEL_EVENT)
