/*
 * Checkout event of type DCC exposing its amount; events with the same amount compare equal and
 * share the amount's hash.
 */
package com.calvotro.terminal.checkout.events

class DccSelectedEvent(val amount: Long) : CheckoutEvent(CheckoutEvent.EventType.DCC) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DccSelectedEvent) return false

        if (amount != other.amount) return false

        return true
    }

    override fun hashCode(): Int {
        return amount.hashCode()
    }

    override fun toString(): String {
        return "DccSelectedEvent(" +
                "amount=$amount)"
    }
}
