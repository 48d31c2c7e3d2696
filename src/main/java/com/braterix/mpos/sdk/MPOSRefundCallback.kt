/*
 * Receives the outcome of a refund: a RefundResult on success, or an error message.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.models.RefundResult

interface MPOSRefundCallback {
    fun onSuccess(result: RefundResult)
    fun onError(errorMessage: String)
}
