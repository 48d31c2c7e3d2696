package com.calvotro.payment.model

/**
 * Equality rests on the card-not-present flag, street and zipCode.
 */
class CardBillingInfo(
    isCardNotPresent: Boolean,
    private val street: String?,
    private val zipCode: String?
) {
    // Keeps the card-not-present flag passed to the constructor.
    private val isCardNotPresent: Boolean = isCardNotPresent

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardBillingInfo) return false
        if (isCardNotPresent != other.isCardNotPresent) return false
        if (street != other.street) return false
        if (zipCode != other.zipCode) return false
        return true
    }

    override fun hashCode(): Int {
        // Starts at 1 or 0 from the flag; a null street or zipCode adds 0.
        var result = if (isCardNotPresent) 1 else 0
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (zipCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CardBillingInfo(isCardNotPresent=$isCardNotPresent, street=$street, zipCode=$zipCode)"
    }
}
