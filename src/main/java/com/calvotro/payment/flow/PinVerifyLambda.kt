package com.calvotro.payment.flow

import com.calvotro.core.policy.PaymentPolicy
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.ObservableSource

import java.util.concurrent.atomic.AtomicReference

internal class PinVerifyLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext, private val tags: Map<String, String>, private val candidates: List<Merchant.SupportedTender>?, private val pinDisabled: Boolean, private val terminal: PaymentPolicy, private val bypassPin: Boolean, private val resultHolder: AtomicReference<ByteArray>) : (Boolean) -> ObservableSource<CardEvent> {
    /**
     * The order matters. The CVM mask step's saved capabilities is stored in resultHolder, then PIN processing
     * runs, and only after it completes does restoreTerminalCapabilities read the holder.
     */
    override operator fun invoke(isContact: Boolean): ObservableSource<CardEvent> =
            flow.applyCvmMask(request, tags, candidates, flow.shouldBypassPin(pinDisabled))
                .doOnSuccess(StoreResponseLambda(resultHolder))
                .ignoreElement()
                .andThen(flow.processPin(request, terminal, tags, bypassPin))
                .concatWith(flow.restoreTerminalCapabilities(request, resultHolder))
}
