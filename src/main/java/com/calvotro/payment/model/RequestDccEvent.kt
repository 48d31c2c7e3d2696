package com.calvotro.payment.model

class RequestDccEvent(
    cardCurrency: Int?,
    val cardBin: String,
    additionalChargeAmount: Long
) : CardEvent(EventType.REQUEST_DCC) {
    // Always reported as zero; the constructor argument is not stored.
    val additionalChargeAmount: Long = 0L
}
