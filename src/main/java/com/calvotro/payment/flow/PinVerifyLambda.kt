package com.calvotro.payment.flow

import com.calvotro.core.policy.PaymentPolicy
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.ObservableSource

import java.util.concurrent.atomic.AtomicReference

internal class PinVerifyLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext, private val tags: Map<String, String>, private val candidates: List<Merchant.SupportedTender>, private val flag: Boolean, private val terminal: PaymentPolicy, private val flag2: Boolean, private val resultHolder: AtomicReference<ByteArray>) : (Boolean) -> ObservableSource<*> {
    /**
     * The order matters. The pinVerify response is stored in resultHolder, then the terminal flow
     * runs, and only after it completes does completeFlow read the holder.
     */
    override operator fun invoke(bypassPin: Boolean): ObservableSource<*> =
            flow.pinVerify(request, tags, candidates, flow.pinBypassAllowed(flag))
                .doOnSuccess(StoreResponseLambda(resultHolder))
                .ignoreElement()
                .andThen(flow.terminalFlow(request, terminal, tags, flag2))
                .concatWith(flow.completeFlow(request, resultHolder))
}
