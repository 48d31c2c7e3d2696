/*
 * For each session the lifecycle emits, reads the reader's device id, fetches its kernel
 * configuration and merchant inside a coroutine, and applies both through the card store.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.api.session.TransactionCoroutines
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import io.reactivex.Completable
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxCompletable

/**
 * Configures the connected reader: loads the device's kernel configuration and the merchant's
 * TransArmor key into it.
 */
class RefundUseCase @Inject constructor(
    private val cardStore: TransactionCoroutines,
    private val kernelSource: SecureTimeApi,
    private val lifecycle: SessionLifecycle,
    private val merchants: TaxService
) {
    fun connect(): Completable = lifecycle.sessions().flatMapCompletable { session ->
        rxCompletable {
            // Throws ClassCastException if the session header is not a BleDeviceInfo. The id is
            // the reader's serial number and may be null.
            val deviceId = (session.header as BleDeviceInfo).deviceId
            val kernelConfig = kernelSource.fetchKernelConfig(deviceId)
            // Runs only after the kernel configuration fetch succeeds, so a failure there skips
            // both this fetch and applyOptions.
            val merchant = merchants.fetchMerchant(deviceId)
            cardStore.applyOptions(session, kernelConfig, merchant.transarmorKey)
        }
    }
}
