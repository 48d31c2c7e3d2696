/*
 * Checkout event of type GLOBAL_BIN_EVENT that carries no data.
 */
package com.calvotro.terminal.checkout.events

class GlobalBinEvent : CheckoutEvent(CheckoutEvent.EventType.GLOBAL_BIN_EVENT)
