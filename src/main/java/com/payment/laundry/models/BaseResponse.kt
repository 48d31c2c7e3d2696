/*
 * Two-field reply carrying a message text and a status string.
 */
package com.payment.laundry.models

data class BaseResponse (
    val msg: String,
    val status: String
)
