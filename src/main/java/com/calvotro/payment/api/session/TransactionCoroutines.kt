package com.calvotro.payment.api.session

import com.calvotro.payment.model.KernelConfig
import com.calvotro.payment.model.KeyLoadRequest
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.RkiResponse
import com.calvotro.payment.model.SbDateTimeRequest
import com.calvotro.payment.model2.SecureTimeApi.TimeRequestResponse

/**
 * Mixes suspend calls with plain calls that return Any?, so callers must cast those results. A
 * changed result type in an implementation is not caught at compile time.
 */
interface TransactionCoroutines {
    suspend fun checkPermission(ctx: SessionContext, response: TimeRequestResponse): Boolean
    suspend fun loadResult(ctx: SessionContext): SbDateTimeRequest
    suspend fun sendMessage(ctx: SessionContext, response: RkiResponse, result: String)
    fun applyOptions(ctx: SessionContext, config: KernelConfig, key: Merchant.TAKey): Any?
    fun startTransaction(ctx: SessionContext, load: KeyLoadRequest): Any?
    fun fetchSessionState(ctx: SessionContext): Any?
    fun updateParams(ctx: SessionContext, params: Map<String, String>, flag: Boolean): Any?
    fun resumeTransaction(ctx: SessionContext, params: Map<String, String>, merchant: Merchant, load: KeyLoadRequest): Any?
}
