/*
 * Receives a transaction's step messages through onProcessing, then its TransactionResult or an
 * error message.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.models.TransactionResult

interface MPOSTransactionCallback {
    fun onSuccess(result: TransactionResult)
    fun onError(errorMessage: String)
    fun onProcessing(currentStepMessage: String)
}
