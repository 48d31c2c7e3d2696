/*
 * Card authorisation request body, which Gson writes under the key named in each annotation.
 */
package com.payment.laundry.network.requestBody

import com.google.gson.annotations.SerializedName

/**
 * All fields are non-null Strings, so the amount and the capture and tokenize flags are sent as
 * text.
 */
data class AuthorisePaymentBody(
    @SerializedName("merchid") val merchid: String,
    @SerializedName("account") val account: String,
    @SerializedName("expiry") val expiry: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("orderId") val orderId: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("name") val name: String,
    @SerializedName("capture") val capture: String,
    @SerializedName("tokenize") val tokenize: String
)
