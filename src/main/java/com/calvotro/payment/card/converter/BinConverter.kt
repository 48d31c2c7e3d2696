package com.calvotro.payment.card.converter

import com.calvotro.payment.api.session.PaymentOperations.DccRateInfo
import com.calvotro.payment.model.GlobalBinInfo
import com.calvotro.sdk.v3.payments.CardType
import com.calvotro.sdk.v3.payments.DCCInfo

/** Turns what the engine learnt of the card's BIN and of its currency into what the client is asked with. */
object BinConverter {

    /** The global BIN lookup tells the client the card's type. */
    @JvmStatic
    fun toGlobalBinRequest(info: GlobalBinInfo): CardType? = info.cardType

    /** The offered conversion rate as the client's [DCCInfo]; null when no rate is offered. */
    @JvmStatic
    fun toDccRequest(rate: DccRateInfo?): DCCInfo? = rate?.takeIf { it.dccOffered }?.let {
        DCCInfo().setDccEligible(true)
            .setInquiryRateId(it.inquiryRateId)
            .setExchangeRate(it.exchangeRate)
            .setForeignAmount(it.foreignAmount)
            .setForeignCurrencyCode(it.foreignCurrencyCode)
            .setMarginRatePercentage(it.marginRatePercentage)
            .setExchangeRateSourceName(it.exchangeRateSourceName)
            .setExchangeRateSourceTimeStamp(it.exchangeRateSourceTimeStamp)
            .setRateRequestId(it.rateRequestId)
    }
}
