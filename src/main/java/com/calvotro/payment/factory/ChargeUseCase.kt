package com.calvotro.payment.factory

import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.api.session.TransactionCoroutines
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import io.reactivex.Completable
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxCompletable

/**
 * Remote key injection: the reader's key request goes to the key server, and the server's answer
 * is loaded into the reader under the merchant's id.
 */
class ChargeUseCase @Inject constructor(
    private val cardStore: TransactionCoroutines,
    private val merchants: TaxService,
    private val keyServer: SecureTimeApi,
    private val lifecycle: SessionLifecycle,
    private val paramResolver: ParamResolver
) {
    fun charge(): Completable = lifecycle.sessions().flatMapCompletable { session ->
        rxCompletable {
            val deviceId = (session.header as BleDeviceInfo).deviceId!!
            val params = keyServer.fetchKernelConfig(deviceId).terminalParams
            // A full injection (not the remote-key-only one), with the reader's post-processing.
            val request = cardStore.updateParams(session, params, false)
            val response = keyServer.fetchRki(request, deviceId)
            cardStore.sendMessage(session, response, merchants.fetchMerchant(deviceId).merchantId)
        }
    }
}
