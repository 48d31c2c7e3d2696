package com.calvotro.payment.model

class RequestDccEvent(
    cardCurrency: Int?,
    val cardBin: String,
    additionalChargeAmount: Long
) : CardEvent(EventType.REQUEST_DCC) {
    // Reported as passed to the constructor.
    val additionalChargeAmount: Long = additionalChargeAmount
}
