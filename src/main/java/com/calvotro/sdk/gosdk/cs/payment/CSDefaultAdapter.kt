/*
 * Stub implementation of the payment service and entitlement checker interfaces that answers each
 * query with a fixed value and does nothing else beyond writing log lines.
 */
package com.calvotro.sdk.gosdk.cs.payment

import com.calvotro.payment.model.AdditionalCharge2
import com.calvotro.payment.model.AlertSound
import com.calvotro.payment.model.CashbackRequest
import com.calvotro.payment.model.GlobalBinInfo
import com.calvotro.payment.model.GlobalBinInfoParam
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.TransactionType2
import com.calvotro.payment.data.settings.EntitlementChecker
import com.calvotro.payment.data.settings.PaymentService
import com.calvotro.sdk.v3.globalbin.BucketType

import javax.inject.Inject

import timber.log.Timber

/**
 *
 * Default implementation of the payment interfaces provided internally to maintain
 * compatibility with Payments SDK API flow. Mainly unnecessary functions which needed to be implemented.
 *
 */
class CSDefaultAdapter @Inject constructor(): PaymentService, EntitlementChecker {
    override fun isDCCEnabled(): Boolean {
       return false
    }

    override fun isEntitlementAllowed(
        supportedTenders: List<Merchant.SupportedTender>,
        request: CashbackRequest
    ): Boolean {
        // Both arguments are ignored, so no tender or cashback request is ever allowed.
        return false
    }

    /**
     * Fixed true for every device.
     */
    override val isPinDisabledForDevice: Boolean
        get() = true

    fun getMerchantEntitlements() : List<Merchant.SupportedTender> {
        Timber.i("get merchant entitlements method invoked")
       // A new empty list on each call, so callers see no supported tenders.
       return emptyList()
    }

    override fun playAlertSound(alertSound: AlertSound) {
       Timber.v("playAlertSound")
    }

    fun getGlobalBinInfo(binLookupParams: GlobalBinInfoParam, bucketType: BucketType, transactionType: TransactionType2): GlobalBinInfo {
        Timber.i("getGlobalBinInfo for bucketType: ${bucketType.name}")
        // Only bucketType is used, and only in the log line; every call returns a freshly
        // constructed default GlobalBinInfo.
        return GlobalBinInfo()
    }

    override fun getAdditionalCharge(chargeType: AdditionalCharge2.ChargeType): AdditionalCharge2? {
       Timber.d("getAdditionalCharge: ${chargeType.name}")
     // Null for every charge type, meaning no additional charge applies.
     return null
    }
}
