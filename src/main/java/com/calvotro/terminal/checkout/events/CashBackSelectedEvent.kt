/*
 * Checkout event of type CASHBACK holding a private amount; equality and hash depend on the amount
 * alone, so two events with the same amount are equal.
 */
package com.calvotro.terminal.checkout.events

class CashBackSelectedEvent(private val amount: Long) : CheckoutEvent(CheckoutEvent.EventType.CASHBACK) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CashBackSelectedEvent) return false

        if (amount != other.amount) return false

        return true
    }

    override fun hashCode(): Int {
        return amount.hashCode()
    }

    override fun toString(): String {
        return "CashBackSelectedEvent(" +
                "amount=$amount)"
    }
}
