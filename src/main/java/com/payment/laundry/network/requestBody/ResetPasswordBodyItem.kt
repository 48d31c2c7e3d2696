/*
 * Gson request body shared by the password endpoints; every field defaults to null, so callers may
 * set only some of them.
 */
package com.payment.laundry.network.requestBody

import com.google.gson.annotations.SerializedName

data class ResetPasswordBodyItem(

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("verify_code")
    val verifyCode: String? = null,

    @SerializedName("new_password")
    val newPassword: String? = null
)
