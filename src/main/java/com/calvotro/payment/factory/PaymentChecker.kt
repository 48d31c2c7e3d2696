/*
 * Decides whether a payment transaction can go ahead and returns the answer as an RxJava Single.
 * It takes the session from the lifecycle flow and loads kernel config for the session's BLE
 * device. It then resolves a regional processor from that config's terminal params and starts the
 * transaction. Only a started transaction leads on to the merchant lookup and to a resume, whose
 * result is emitted.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.api.session.TransactionCoroutines
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import io.reactivex.Single
import javax.inject.Inject
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.runBlocking

class PaymentChecker @Inject constructor(
    val transactions: TransactionCoroutines,
    val merchants: TaxService,
    val kernelSource: SecureTimeApi,
    val lifecycle: SessionLifecycle,
    val paramResolver: ParamResolver
) {

    // Runs the whole check on the subscribing thread at subscription time and emits its single result.
    fun checkPayment(): Single<Boolean> = Single.fromCallable { runBlocking {
        // If the lifecycle flow completes without a session, the check fails with PaymentException
        // instead of leaving single() with nothing to return.
        lifecycle.observeState().onEmpty {
            throw PaymentException()
        }.transform { session ->
            val deviceId = (session.header!! as BleDeviceInfo).deviceId
            val kernelConfig = kernelSource.fetchKernelConfig(deviceId)
            val params = kernelConfig.terminalParams
            val processor = paramResolver.resolveRegionalProcessor(params)

            var status = processor.processorStatus.buildTerminalState(kernelConfig.terminalParams)
            val begun = transactions.startTransaction(session, status)
            // A refused start emits false and skips the merchant lookup and the resume.
            if (begun.not()) {
                emit(value = false)
                return@transform
            }
            val merchant = merchants.fetchMerchant(deviceId)

            status = processor.processorStatus.buildTerminalState(kernelConfig.terminalParams)
            val done = transactions.resumeTransaction(session, params, merchant, status)

            // single() needs exactly this one emission, so a second session from observeState
            // would emit twice and fail the check.
            emit(value = done)

        }.single()
    } }


}
