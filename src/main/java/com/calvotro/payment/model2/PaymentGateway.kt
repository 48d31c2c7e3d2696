/*
 * Suspending contract for a payment gateway: setup that may yield transaction settings, a payment
 * status lookup, submission of tax rate, params, a request, a DCC selection and card data, and
 * closing.
 */
package com.calvotro.payment.model2

import com.calvotro.core.card.TransactionSettings2
import com.calvotro.bluetooth.device.security.TipPolicy
import com.calvotro.payment.model.AlertSound
import com.calvotro.payment.model.AdditionalCharge2
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.api.session.PaymentOperations

/**
 * Every member suspends and must be called from a coroutine.
 */
interface PaymentGateway {

    /**
     * The result is nullable, so callers must handle a missing TransactionSettings2.
     */
    suspend fun initialize(): TransactionSettings2?

    suspend fun fetchPaymentStatus(paymentId: String, regionalProcessor: Long): PaymentOperations.DccRateInfo

    suspend fun submitTaxRate(taxRate: Merchant): TipPolicy

    /**
     * May return null instead of an AdditionalCharge2.
     */
    suspend fun submitParams(params: Map<String, String>): AdditionalCharge2?

    suspend fun submitRequest(processingRequest: TransactionSettings2)

    suspend fun handleEvent(dccPromptEvent: DccSelection)

    suspend fun submitCardData(cardEntryOptions: AlertSound)

    /**
     * Returns a Boolean outcome of closing.
     */
    suspend fun close(): Boolean
}
