package com.braterix.mpos.models

/**
 * Refund Result
 */
data class RefundResult(
    val id: String? = null,
    val amount: Long? = null,
    val traceId: String? = null
)
