package com.calvotro.payment.model

/**
 * A charge added to a card payment, such as a credit surcharge.
 */
class AdditionalCharge2(val id: String?, val type: ChargeType, val amount: Long?) {
    enum class ChargeType { CREDIT_SURCHARGE, INTERAC }
}
