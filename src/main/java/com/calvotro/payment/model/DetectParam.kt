/*
 * Inputs for PaymentOperations.submitDetect: amount, transaction type, ctlsMode, allowed entry
 * modes and parameters. All six Boolean options default to false, so callers must enable each one
 * explicitly.
 */
package com.calvotro.payment.model

data class DetectParam(
    val amount: Long,
    val type: TransactionType2,
    val ctlsMode: AidBreakMode,
    val supportedModes: List<SwipeMode>,
    val isFinalAmountPending: Boolean = false,
    val isUseLastSwipeCardData: Boolean = false,
    val useZeroCvmLimit: Boolean = false,
    val params: Map<String, String>,
    val regionalProcessor: RegionalProcessor,
    val transarmorKeyId: String?,
    val dataReadMode: CvvMode,
    val allowCashback: Boolean = false,
    val allowDebit: Boolean = false,
    val allowDcc: Boolean = false
)
