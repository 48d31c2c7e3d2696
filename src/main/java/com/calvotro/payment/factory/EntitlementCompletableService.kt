/*
 * Turns a bin-info request into a Completable that runs once per session state emitted by the
 * session lifecycle store. With verification on, it either syncs the request or fails with a
 * missing-entitlement ProcessingException, depending on the entitlement check. With verification
 * off, it submits the bin info to the payment operations store. An empty session stream fails with
 * PaymentException.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.PaymentSync
import com.calvotro.payment.cardrules.CardRules
import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.GlobalBinInfoParam
import com.calvotro.payment.model.GlobalBinProcessingInfo
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.asObservable

/**
 * Applies global bin info for a request as a Reactive Completable. When entitlement
 * verification is on, the card type of the bin info is checked against the device's
 * parameters before the request is synced.
 *
 * @property store Payment operations store
 * @property entitlementStore Session lifecycle store
 * @property configuration Syncs the request
 * @property kernelSource Fetches the device's kernel config
 * @property merchants Looks up the merchant
 */
class EntitlementCompletableService @Inject constructor(
    val store: PaymentOperations,
    private val entitlementStore: SessionLifecycle,
    val configuration: PaymentSync,
    val kernelSource: SecureTimeApi,
    paramResolver: ParamResolver,
    val merchants: TaxService
) {

    fun applyEntitlement(
        request: GlobalBinProcessingInfo,
        verify: Boolean
    ): Completable {
        // The Flow becomes an Observable, so each emitted session is mapped to one Completable,
        // and the result completes only after all of them complete.
        return entitlementStore.observeState()
            .asObservable()
            .switchIfEmpty(Observable.error(PaymentException()))
            .flatMapCompletable { session ->
                if (verify) {
                    // The value of this runBlocking block is the Completable that the flatMap
                    // subscribes to; it blocks the subscribing thread until the lookups finish.
                    runBlocking {
                        val binInfo = request.globalBinInfo
                        // Without bin info there is no card type to check, so the request is
                        // synced without the entitlement check.
                        if (binInfo == null) {
                            configuration.syncConfig(request)
                        } else {
                            val cardType = binInfo.cardType
                            // The session header must be a non-null BleDeviceInfo, or the cast
                            // throws and the Completable errors; its deviceId keys both lookups.
                            val kernelConfig = kernelSource.fetchKernelConfig((session.header!! as BleDeviceInfo).deviceId)
                            val terminalParams = kernelConfig.terminalParams
                            val merchant = merchants.fetchMerchant((session.header!! as BleDeviceInfo).deviceId)
                            val supported = CardRules
                                .checkEntitlement(cardType, terminalParams, merchant)
                            if (supported) {
                                configuration.syncConfig(request)
                            } else {
                                // The error is returned as a value, not thrown, so the Completable
                                // signals it downstream.
                                Completable.error(
                                    ProcessingException(
                                        CardStatusCode.xAA_MISSING_ENTITLEMENT_ERROR.code,
                                        "$cardType is not supported in manual entitlements"
                                    )
                                )
                            }
                        }
                    }
                } else {
                    // The bin info is submitted without the card-type check and without calling
                    // syncConfig.
                    store.submitBinInfo(GlobalBinInfoParam(true, request))
                }
            }
    }
}
