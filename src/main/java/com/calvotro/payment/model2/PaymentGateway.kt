package com.calvotro.payment.model2

import com.calvotro.core.card.TransactionSettings2
import com.calvotro.payment.model.AlertSound
import com.calvotro.payment.api.model.DccPromptEvent
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.api.session.PaymentOperations

/**
 * fetchPaymentStatus and handleEvent suspend and must be called from a coroutine.
 */
interface PaymentGateway {

    fun initialize(): Any

    suspend fun fetchPaymentStatus(paymentId: String, regionalProcessor: Long): PaymentOperations.DccRateInfo

    fun submitTaxRate(taxRate: Merchant): Any

    fun submitParams(params: Map<String, String>): Any

    fun submitRequest(processingRequest: TransactionSettings2): Any

    suspend fun handleEvent(dccPromptEvent: DccPromptEvent): Unit

    fun submitCardData(cardEntryOptions: AlertSound): Any

    fun close(): Any
}
