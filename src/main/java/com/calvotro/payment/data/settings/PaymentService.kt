package com.calvotro.payment.data.settings

import com.calvotro.payment.model.AdditionalCharge2
import com.calvotro.payment.model.AlertSound

interface PaymentService {

    /**
     * Null when the merchant has no charge of this type.
     */
    fun getAdditionalCharge(type: AdditionalCharge2.ChargeType): AdditionalCharge2?

    fun isDCCEnabled(): Boolean

    fun playAlertSound(alert: AlertSound)
}
