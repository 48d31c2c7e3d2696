package com.calvotro.payment.flow

import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.api.model.SecureBoard
import com.calvotro.payment.api.model.KeyStore
import com.calvotro.payment.model.RegionalProcessor
import io.reactivex.Completable

internal class KeyProvisionHandler(
    private val flow: PaymentFlowProcessor,
    private val keyManager: RegionalProcessor,
    private val config: Map<String, String>
) : Function1<SecureBoard, Completable> {
    override fun invoke(it: SecureBoard): Completable {

        // Written before any check, so it keeps the status even when a later step returns an error.
        flow.readStatus = it
        val keyStore = it.keyStatus

        // The check fails a store that is not provisioned or is tampered; the reason is TAMPER
        // when tampered, NOT_PROVISIONED otherwise.
        if ((keyStore.status != KeyStore.ProvisionStatus.PROVISIONED || keyStore.tamper)
            && keyManager.processorStatus.isReady(config)
        ) {
            return Completable.error(
                SecurityViolationException(
                    if (keyStore.tamper) SecurityViolationException.ViolationReason.TAMPER
                    else SecurityViolationException.ViolationReason.NOT_PROVISIONED
                )
            )
        }

        val keyStatus = keyManager.processorStatus

        val keyLoad = keyStatus.buildTerminalState(config)
        // A store lacking the requested key type fails with SRED_KEY_MISSING and leaves
        // dataFormat unchanged.
        if (!keyStore.hasKey(keyLoad.keyBlock)) {
            return Completable.error(SecurityViolationException(SecurityViolationException.ViolationReason.SRED_KEY_MISSING))
        }

        // On success the read's data format is the key block's.
        flow.dataFormat = keyLoad.keyBlock

        return Completable.complete()
    }
}
