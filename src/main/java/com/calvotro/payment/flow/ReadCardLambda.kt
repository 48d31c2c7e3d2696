package com.calvotro.payment.flow

import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.Observable

import java.util.concurrent.atomic.AtomicBoolean

internal class ReadCardLambda(private val processed: AtomicBoolean, private val flow: PaymentFlowProcessor, private val request: SessionContext, private val commandList: Array<EcIndicator>, private val tags: Map<String, String>, private val listener: PaymentGateway) : (Boolean) -> Observable<CardEvent> {
    /**
     * Clears the shared processed flag before each read, so only outcomes from this read can set
     * it again. Then it waits for the selected application, starts the transaction through
     * SelectAppLambda and keeps only CardEvent items from the resulting stream.
     */
    override operator fun invoke(check: Boolean): Observable<CardEvent> {
        processed.set(false)
        return flow.awaitSelectedApplication().flatMapObservable(SelectAppLambda(flow, request, commandList, processed, tags, listener)).ofType<CardEvent>(CardEvent::class.java)
    }
}
