/*
 * Implements PaymentGateway mostly by delegating to PaymentService and TransactionMapper. The
 * settings passed to submitRequest are held in memory and later returned by initialize and used by
 * submitTaxRate. Until submitRequest has run, initialize returns null and submitTaxRate passes
 * null. fetchPaymentStatus makes no request and returns an empty DccRateInfo.
 */
package com.calvotro.payment.data.repository

import android.content.Context
import com.calvotro.common.logging.Logger2
import com.calvotro.core.card.TransactionSettings2
import com.calvotro.core.emv.data.ConfigKeys
import com.calvotro.payment.api.session.PaymentOperations.DccRateInfo
import com.calvotro.payment.model.AdditionalCharge2
import com.calvotro.bluetooth.device.security.TipPolicy
import com.calvotro.payment.model.AlertSound
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.data.cache3.TransactionMapper
import com.calvotro.payment.data.remote.ApiClientFactory
import com.calvotro.payment.data.settings.EndPointAdapter
import com.calvotro.payment.data.settings.PaymentService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow

class DccRepositoryImpl @Inject constructor(
    context: Context,
    private val apiClientFactory: ApiClientFactory,
    private val paymentService: PaymentService,
    endPointAdapter: EndPointAdapter
) : PaymentGateway {

    /**
     * Holds the most recent settings from submitRequest, replaced on each call and null before the
     * first.
     */
    private var transactionSettings: TransactionSettings2? = null
    private val selectionFlow: MutableSharedFlow<DccSelection> = MutableSharedFlow()

    override suspend fun fetchPaymentStatus(paymentId: String, timeoutMillis: Long): DccRateInfo {
        Logger2.info(this, "fetch dcc rate request from cloud")
        Logger2.error(apiClientFactory.javaClass, "DCC not supported")
        return DccRateInfo()
    }

    override suspend fun handleEvent(selection: DccSelection) {
        Logger2.info(this, "confirmSelection called")
        selectionFlow.emit(selection)
    }

    override suspend fun submitRequest(settings: TransactionSettings2) {
        Logger2.info(this, "setTransactionSettings called")
        transactionSettings = settings
    }

    override suspend fun initialize(): TransactionSettings2? {
        return transactionSettings
    }

    override suspend fun submitParams(params: Map<String, String>): AdditionalCharge2? {
        val configKey = ConfigKeys.ConfigKey.CREDIT_SURCHARGING_ENABLED
        // Surcharging counts as on only when the value under the CREDIT_SURCHARGING_ENABLED key
        // name is exactly "1"; a missing key, "true" or "0" all return null.
        if ("1" == params[configKey.name]) {
            Logger2.info(this, "CREDIT_SURCHARGING_ENABLED true")
            return paymentService.getAdditionalCharge(AdditionalCharge2.ChargeType.CREDIT_SURCHARGE)
        }
        return null
    }

    override suspend fun close(): Boolean {
        // Returns whether DCC is enabled in PaymentService; nothing is released here.
        return paymentService.isDCCEnabled()
    }

    override suspend fun submitTaxRate(merchant: Merchant): TipPolicy {
        // Gives the mapper the merchant together with the stored settings, which may still be
        // null.
        return TransactionMapper.createTipPolicy(merchant, transactionSettings)
    }

    override suspend fun submitCardData(alertSound: AlertSound) {
        paymentService.playAlertSound(alertSound)
    }
}
