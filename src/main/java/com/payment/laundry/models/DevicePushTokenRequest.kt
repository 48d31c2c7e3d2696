/*
 * Push-token body; without SerializedName, Gson uses the snake_case property names as keys.
 */
package com.payment.laundry.models

data class DevicePushTokenRequest(
    val device_push_token: String,
    val id: Int
)
