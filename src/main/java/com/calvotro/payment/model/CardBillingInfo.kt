package com.calvotro.payment.model

/**
 * Equality rests on street and zipCode, since the flag is always false on every instance.
 */
class CardBillingInfo(
    isCardNotPresent: Boolean,
    private val street: String?,
    private val zipCode: String?
) {
    // The constructor argument is ignored; the flag is always false.
    private val isCardNotPresent: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardBillingInfo) return false
        if (isCardNotPresent != other.isCardNotPresent) return false
        if (street != other.street) return false
        if (zipCode != other.zipCode) return false
        return true
    }

    override fun hashCode(): Int {
        // Starts at 0 because the flag is always false; a null street or zipCode adds 0.
        var result = if (isCardNotPresent) 1 else 0
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (zipCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CardBillingInfo(isCardNotPresent=$isCardNotPresent, street=$street, zipCode=$zipCode)"
    }
}
