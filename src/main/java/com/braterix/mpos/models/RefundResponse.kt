/*
 * Holds a refund's fields, each nullable and defaulting to null when not supplied.
 */
package com.braterix.mpos.models

data class RefundResponse(
    val id: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val amount: Long? = null,
    val amountRequested: Long? = null,
    val traceId: String? = null
)
