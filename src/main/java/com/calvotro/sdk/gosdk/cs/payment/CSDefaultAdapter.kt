package com.calvotro.sdk.gosdk.cs.payment

import com.calvotro.payment.model.an
import com.calvotro.payment.model.aw
import com.calvotro.payment.model.bo
import com.calvotro.payment.model.cv
import com.calvotro.payment.model.dc
import com.calvotro.payment.model.h
import com.calvotro.payment.data.a.b_2
import com.calvotro.payment.data.a.c
import com.calvotro.sdk.v3.globalbin.BucketType

import javax.inject.Inject

import timber.log.Timber

/**
 *
 * Default implementation of the payment interfaces provided internally to maintain
 * compatibility with Payments SDK API flow. Mainly unnecessary functions which needed to be implemented.
 *
 */
class CSDefaultAdapter @Inject constructor(): b_2, c {
    /**
     * Fixed answers for this adapter: conversion disabled, entitlements refused, PIN disabled.
     */
    override fun isDCCEnabled(): Boolean {
       return false
    }

    override fun isEntitlementAllowed(
        supportedTenders: List<aw.d>,
        request: bo
    ): Boolean {
        return false
    }

    override fun isPinDisabledForDevice(): Boolean {
        return true
    }

    /**
     * Always empty, consistent with isEntitlementAllowed returning false.
     */
    fun getMerchantEntitlements() : List<aw.d> {
        Timber.i("get merchant entitlements method invoked")
       return emptyList()
    }

    override fun playAlertSound(alertSound: cv) {
       Timber.v("playAlertSound")
    }

    fun getGlobalBinInfo(binLookupParams: h, bucketType: BucketType, transactionType: dc): an {
        Timber.i("getGlobalBinInfo for bucketType: ${bucketType.name}")
        // Returns a new default instance, not a lookup result. Only bucketType is used, and only
        // for logging.
        return an()
    }

    override fun getAdditionalCharge(chargeType: com.calvotro.payment.a.c.c.a_2): com.calvotro.payment.a.c.c? {
       Timber.d("getAdditionalCharge: ${chargeType.name}")
     // Null for every charge type, meaning no additional charge is applied.
     return null
    }
}
