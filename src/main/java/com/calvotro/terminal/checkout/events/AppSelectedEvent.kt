/*
 * Checkout event of type SELECT_APP carrying the chosen AidCandidate; equality uses the
 * candidate's equals, so distinct but equal candidates make equal events, and the hash is the
 * candidate's.
 */
package com.calvotro.terminal.checkout.events

import com.calvotro.payment.model.AidCandidate

class AppSelectedEvent(val application: AidCandidate) : CheckoutEvent(CheckoutEvent.EventType.SELECT_APP) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppSelectedEvent) return false

        if (application != other.application) return false

        return true
    }

    override fun hashCode(): Int {
        return application.hashCode()
    }

    override fun toString(): String {
        return "AppSelectedEvent(" +
                "applicationIdentifier=$application)"
    }

}
