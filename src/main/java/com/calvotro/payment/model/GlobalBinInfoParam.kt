/*
 * Pairs a processBin switch with its GlobalBinProcessingInfo; PaymentOperations.submitBinInfo
 * takes it.
 */
package com.calvotro.payment.model

data class GlobalBinInfoParam(
    val processBin: Boolean,
    val globalBinProcessingInfo: GlobalBinProcessingInfo
)
