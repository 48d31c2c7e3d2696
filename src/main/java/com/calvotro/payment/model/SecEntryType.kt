/*
 * Enum of four secure entry kinds: PIN, card number, CCV and expiry date.
 */
package com.calvotro.payment.model

enum class SecEntryType {
    PIN,
    CARD_NUMBER,
    CCV,
    EXPIRY_DATE;
}
