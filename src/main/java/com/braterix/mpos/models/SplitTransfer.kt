package com.braterix.mpos.models

/**
 * Split Transfer data class
 * Used to define split payment configurations for a merchant
 */
data class SplitTransfer(
    val merchantId: String,
    val amount: Long,
    val tags: Map<String, String>? = null,
    val fee: Long? = null
)
