/*
 * Data class for an extra charge with an id, a charge kind and a nullable amount; confirmed is
 * declared in the body, so equals and hashCode ignore it, and only this class can change it from
 * false.
 */
package com.calvotro.payment.model

data class AdditionalCharge(
    val id: String,
    val type: ChargeType,
    val amount: Long?
) {
    enum class ChargeType {
        INTERAC_V2, CREDIT_SURCHARGE, INTERAC;
    }

    var confirmed: Boolean? = false
        private set
}
