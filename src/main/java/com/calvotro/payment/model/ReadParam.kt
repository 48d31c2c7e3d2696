/*
 * Data class of read parameters: transaction type, flags, string params, processor and
 * entitlements. Only merchantEntitlements is a var, so it can change after construction.
 */
package com.calvotro.payment.model

data class ReadParam(
    val type: TransactionType2,
    val cashBackAllowed: Boolean,
    val params: Map<String, String>,
    val regionalProcessor: RegionalProcessor,
    var merchantEntitlements: List<Merchant.SupportedTender>?,
    val isPinDisabled: Boolean,
    val isForceOffline: Boolean
)
