package com.braterix.mpos.models

/**
 * Refund Data containing refund amount and device information
 */
data class RefundData(
    val refundAmount: Long,
    val device: String
)
