/*
 * Terminal-side steps handed to PaymentSync.streamUpdates: run a command string into a
 * StoreResult, check readiness, and build a KeyLoadRequest from parameters.
 */
package com.calvotro.payment.api

import com.calvotro.payment.model.KeyLoadRequest
import com.calvotro.payment.model.SecEntryTypeInfo
import com.calvotro.payment.model.StoreResult

interface TerminalProcessor {
    fun processCommand(command: String, info: SecEntryTypeInfo): StoreResult
    fun isReady(params: Map<String, String>): Boolean
    fun buildTerminalState(params: Map<String, String>): KeyLoadRequest
}
