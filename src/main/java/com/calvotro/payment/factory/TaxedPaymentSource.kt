/*
 * Builds a DccParam inside a coroutine from the chosen DCCInfo, the device's terminal parameters
 * and their regional processor, then submits it together with the session.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.DccParam
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import com.calvotro.sdk.v3.payments.DCCInfo
import io.reactivex.Completable
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxSingle

/**
 * Applies the cardholder's currency choice: the flow gets it with the device's terminal
 * parameters and their regional processor.
 */
class TaxedPaymentSource @Inject constructor(
    private val operations: PaymentOperations,
    private val lifecycle: SessionLifecycle,
    private val kernelSource: SecureTimeApi,
    private val paramResolver: ParamResolver,
    private val merchants: TaxService
) {
    fun applyDcc(dccInfo: DCCInfo): Completable = lifecycle.sessions().flatMapCompletable { session ->
        rxSingle {
            // The header must be a BleDeviceInfo or the cast throws. The device id used is the
            // reader's serial number.
            val params = kernelSource.fetchKernelConfig((session.header as BleDeviceInfo).deviceId).terminalParams
            // The regional processor is resolved from the params just fetched. The resulting
            // Single feeds submitDcc, so if the fetch fails, nothing is submitted.
            DccParam(dccInfo, params, paramResolver.resolveRegionalProcessor(params))
        }.flatMapCompletable { operations.submitDcc(session, it) }
    }
}
