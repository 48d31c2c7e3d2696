package com.calvotro.payment.factory

import com.calvotro.payment.api.PaymentSync
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.BaseEvent
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.SecEntryType
import com.calvotro.payment.model.SecEntryTypeInfo
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.model2.SecureTimeApi
import io.reactivex.Observable
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxSingle

/**
 * Secure PIN entry: opens the PIN entry on the reader's secure board with the device's terminal
 * parameters and the regional processor's terminal state, and streams its events (key presses,
 * bypass, completion, cancel).
 */
class ReceiptRequester @Inject constructor(
    private val sync: PaymentSync,
    private val lifecycle: SessionLifecycle,
    private val kernelSource: SecureTimeApi,
    private val paramResolver: ParamResolver,
    private val gateway: PaymentGateway
) {
    fun startEntry(allowBypass: Boolean, useAid: Boolean, cardToken: String?): Observable<BaseEvent> =
        lifecycle.sessions().flatMap { session ->
            rxSingle {
                val params = kernelSource.fetchKernelConfig((session.header as BleDeviceInfo).deviceId).terminalParams
                // A card pulled out during entry ends it.
                val info = SecEntryTypeInfo(SecEntryType.PIN, true, allowBypass, null, params).apply { aidScreen = useAid }
                Pair(info, paramResolver.resolveRegionalProcessor(params).processorStatus)
            }.flatMapObservable { (info, terminal) -> sync.streamUpdates(session, terminal, info) }
        }
}
