/*
 * Checkout event of type SELECT_LANGUAGE holding a private LanguageCode; LanguageOptionsLoader
 * waits for the first such event on the bus.
 */
package com.calvotro.terminal.checkout.events

import com.calvotro.payment.api.model.LanguageCode

class LanguageSelectedEvent(private val language: LanguageCode) : CheckoutEvent(CheckoutEvent.EventType.SELECT_LANGUAGE) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanguageSelectedEvent) return false

        // Compared by reference, so only the same LanguageCode object makes two events equal.
        if (language !== other.language) return false

        return true
    }

    override fun hashCode(): Int {
        return language.hashCode()
    }

    override fun toString(): String {
        return "LanguageSelectedEvent(" +
                "selectedLanguage=$language)"
    }
}
