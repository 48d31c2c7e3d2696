package com.calvotro.payment.data.settings

import com.calvotro.payment.model.AdditionalCharge2
import com.calvotro.payment.model.AlertSound

interface PaymentService {

    /**
     * Non-null return type: every charge type yields a charge object.
     */
    fun getAdditionalCharge(type: AdditionalCharge2.ChargeType): AdditionalCharge2

    fun isDCCEnabled(): Boolean

    fun playAlertSound(alert: AlertSound)
}
