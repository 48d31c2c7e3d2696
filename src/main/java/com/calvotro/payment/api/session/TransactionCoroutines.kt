/*
 * Every operation here suspends and takes the SessionContext as its first argument, so callers
 * need both a coroutine and a session context. Several return Boolean outcomes, and others return
 * loaded records.
 */
package com.calvotro.payment.api.session

import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.KernelConfig
import com.calvotro.payment.model.KeyLoadRequest
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.RefundPayload
import com.calvotro.payment.model.RkiResponse
import com.calvotro.payment.model.SbDateTimeRequest
import com.calvotro.payment.model2.SecureTimeApi.TimeRequestResponse

/**
 * The secure board's session operations: time update, key injection and state, all run inside a
 * coroutine.
 */
interface TransactionCoroutines {
    suspend fun checkPermission(ctx: SessionContext, response: TimeRequestResponse): Boolean
    suspend fun loadResult(ctx: SessionContext): SbDateTimeRequest
    suspend fun sendMessage(ctx: SessionContext, response: RkiResponse, result: String)
    /**
     * The Merchant.TAKey is nullable, so options may be applied with no key.
     */
    suspend fun applyOptions(ctx: SessionContext, config: KernelConfig, key: Merchant.TAKey?)
    /**
     * Takes the KeyLoadRequest that TerminalProcessor.buildTerminalState returns;
     * resumeTransaction takes the same type plus parameters and a Merchant.
     */
    suspend fun startTransaction(ctx: SessionContext, load: KeyLoadRequest): Boolean
    suspend fun fetchSessionState(sessionContext: SessionContext): ConnectionInfo
    suspend fun updateParams(ctx: SessionContext, params: Map<String, String>, flag: Boolean): RefundPayload
    suspend fun resumeTransaction(ctx: SessionContext, params: Map<String, String>, merchant: Merchant, load: KeyLoadRequest): Boolean
}
