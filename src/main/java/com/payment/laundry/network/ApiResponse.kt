package com.payment.laundry.network

import com.google.gson.annotations.SerializedName

/**
 * The laundry backend's envelope: a status flag, a message for the user and the call's data.
 * A refused request still answers 200, with status false and the reason in message.
 */
data class ApiResponse<T>(
    @SerializedName("status")
    val status: Boolean? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: T? = null
) {
    fun isSuccess(): Boolean = status == true
}
