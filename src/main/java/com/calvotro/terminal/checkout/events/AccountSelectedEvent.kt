/*
 * Checkout event of type SELECT_ACCOUNT carrying the chosen Account; two events are equal only
 * when they hold the same Account instance, and the hash is the account's own hashCode.
 */
package com.calvotro.terminal.checkout.events

import com.calvotro.payment.model.Account

class AccountSelectedEvent(val account: Account) : CheckoutEvent(CheckoutEvent.EventType.SELECT_ACCOUNT) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountSelectedEvent) return false

        if (account !== other.account) return false

        return true
    }

    override fun hashCode(): Int {
        return account.hashCode()
    }

    override fun toString(): String {
        return "AccountSelectedEvent(" +
                "accountType=$account)"
    }
}
