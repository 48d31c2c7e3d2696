/*
 * Sign-up request body, with the names sent as first_name and last_name.
 */
package com.payment.laundry.network.requestBody

import com.google.gson.annotations.SerializedName

/**
 * Fields left unset stay null, and Gson omits them by default.
 */
data class RegistrationBodyItem(

    @SerializedName("first_name")
    val firstName: String? = null,

    @SerializedName("last_name")
    val lastName: String? = null,

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("password")
    val password: String? = null
)
