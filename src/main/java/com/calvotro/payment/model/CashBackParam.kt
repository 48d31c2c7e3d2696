/*
 * Value holder pairing a cashback amount with string params and a RegionalProcessor.
 */
package com.calvotro.payment.model

data class CashBackParam(
    val cashbackAmount: Long,
    val params: Map<String, String>,
    val regionalProcessor: RegionalProcessor
)
