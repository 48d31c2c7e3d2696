package com.braterix.mpos.models

/**
 * Merchant Data
 *
 * @param mid Merchant ID
 */
class MerchantData(
    val merchantId: String,
    val mid: String,
    val deviceId: String,
    val currency: Currency = Currency.USD,
    val env: EnvEnum = EnvEnum.SB,
    val userId : String,
    val password : String
)
