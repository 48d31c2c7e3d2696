/*
 * Sign-in credentials for Gson to serialize.
 */
package com.payment.laundry.network.requestBody

import com.google.gson.annotations.SerializedName

/**
 * By default Gson leaves out fields that are still null.
 */
data class LoginBodyItem(

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("password")
    val password: String? = null
)
