/*
 * Converts payment-layer models into client SDK model objects by creating a new instance and
 * passing each source field to one of its methods in turn. toRateInfo accepts null and then passes
 * null for every field, still returning an object.
 */
package com.calvotro.payment.converter

import com.calvotro.payment.model.GlobalBinInfo
import com.calvotro.payment.api.session.PaymentOperations

object ModelMapper {
    @JvmStatic
    fun toRateInfo(rateInfo: PaymentOperations.DccRateInfo?) = com.calvotro.sdk.v3.payment.client.model.f().apply {
        a(rateInfo?.inquiryRateId)
        a(rateInfo?.dccOffered)
        a(rateInfo?.foreignCurrencyCode)
        a(rateInfo?.foreignCurrencyCodeNum)
        b(rateInfo?.foreignAmount)
        a(rateInfo?.exchangeRate)
        b(rateInfo?.marginRatePercentage)
        c(rateInfo?.exchangeRateSourceName)
        d(rateInfo?.exchangeRateSourceTimeStamp)
        e(rateInfo?.exchangeRateId)
        f(rateInfo?.rateRequestId)
    }
    @JvmStatic
    fun toDeviceInfo(info: GlobalBinInfo) = com.calvotro.sdk.v3.payment.client.model.i().apply{
        a(info.cardType)
        a(info.isCreditCard)
        b(info.isPurchaseCard)
    }
}
