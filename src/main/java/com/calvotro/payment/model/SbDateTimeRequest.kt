/*
 * Immutable data class that pairs a nonce and a board serial with a time in milliseconds.
 */
package com.calvotro.payment.model

data class SbDateTimeRequest(
    val nonce: String,
    val sbTimeMillis: Long,
    val boardSn: String
)
