package com.calvotro.payment.model

/**
 * Immutable request in which transarmorKeyId is the only nullable field; every other value must be
 * supplied.
 */
data class DetectParam(
    val amount: Long,
    val type: TransactionType2,
    val ctlsMode: AidBreakMode,
    val supportedModes: List<SwipeMode>,
    val isFinalAmountPending: Boolean,
    val isUseLastSwipeCardData: Boolean,
    val useZeroCvmLimit: Boolean,
    val params: Map<String, String>,
    val regionalProcessor: RegionalProcessor,
    val transarmorKeyId: String?,
    val dataReadMode: CvvMode
)
