package com.calvotro.payment.flow

import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.api.model.KeyProvisionResult
import com.calvotro.payment.api.model.KeyStore
import com.calvotro.payment.model.RegionalProcessor
import io.reactivex.Completable

internal class KeyProvisionHandler(
    private val flow: PaymentFlowProcessor,
    private val keyManager: RegionalProcessor,
    private val config: Map<String, String>
) : Function1<KeyProvisionResult, Completable> {
    override fun invoke(it: KeyProvisionResult): Completable {

        // These are written before any check, so they keep the result's values even when a later
        // step returns an error.
        flow.serviceCode = it.serviceCode
        flow.candidates = it.candidates

        // The tamper check runs unless the store is provisioned and not intact; the reason is
        // TAMPER when intact, NOT_PROVISIONED otherwise.
        if ((flow.keyStore!!.status != KeyStore.ProvisionStatus.PROVISIONED || flow.keyStore!!.isIntact)
            && keyManager.getProcessorStatus()
                .isTampered(config)
        ) {
            return Completable.error(
                SecurityViolationException(
                    if (flow.keyStore!!.isIntact) SecurityViolationException.ViolationReason.TAMPER
                    else SecurityViolationException.ViolationReason.NOT_PROVISIONED
                )
            )
        }

        val keyStatus = keyManager.getProcessorStatus()

        val keyLoad = keyStatus.findKeyLoadRequest(config)
        // A store lacking the requested key type fails with SRED_KEY_MISSING and leaves
        // serviceCode unchanged.
        if (!flow.keyStore!!.hasKey(keyLoad.keyType)) {
            return Completable.error(SecurityViolationException(SecurityViolationException.ViolationReason.SRED_KEY_MISSING))
        }

        // On success serviceCode ends as the key block, replacing the result's service code.
        flow.serviceCode = keyLoad.keyBlock

        return Completable.complete()
    }
}
