/*
 * Carries one push notification's fields; only firebase_reference_id may be null.
 */
package com.payment.laundry.models

data class SendPushToAddDevice(
    val title: String,
    val message: String,
    val transaction_type: String,
    val amount: String,
    val firebase_reference_id: String?,
    val id: Int
)
