/*
 * Gson model for a payment authorisation reply; @SerializedName ties each property to its JSON
 * key, so properties can be renamed while the key strings must match the server.
 */
package com.payment.laundry.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String, so absent keys deserialize to null and all values, amounts
 * included, arrive as text callers must parse and null-check.
 */
data class AuthorisePaymentResponse (
    @SerializedName("amount"    ) val amount    : String?,
    @SerializedName("resptext"  ) val resptext  : String?,
    @SerializedName("orderId"   ) val orderId   : String?,
    @SerializedName("commcard"  ) val commcard  : String?,
    @SerializedName("cvvresp"   ) val cvvresp   : String?,
    @SerializedName("respcode"  ) val respcode  : String?,
    @SerializedName("batchid"   ) val batchid   : String?,
    @SerializedName("avsresp"   ) val avsresp   : String?,
    @SerializedName("entrymode" ) val entrymode : String?,
    @SerializedName("merchid"   ) val merchid   : String?,
    @SerializedName("token"     ) val token     : String?,
    @SerializedName("authcode"  ) val authcode  : String?,
    @SerializedName("respproc"  ) val respproc  : String?,
    @SerializedName("bintype"   ) val bintype   : String?,
    @SerializedName("receipt"   ) val receipt   : String?,
    @SerializedName("expiry"    ) val expiry    : String?,
    @SerializedName("retref"    ) val retref    : String?,
    @SerializedName("respstat"  ) val respstat  : String?,
    @SerializedName("account"   ) val account   : String?

)
