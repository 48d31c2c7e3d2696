package com.calvotro.payment.flow

import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.ObservableSource

internal class MergeSelectionLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext, private val cardData: DebitResult) : (Boolean) -> ObservableSource<CardEvent> {
    /**
     * Merged, not concatenated, so the account listener is subscribed before a single
     * account is submitted.
     */
    override operator fun invoke(offline: Boolean): ObservableSource<CardEvent> {
        return flow.awaitAccountSelection(request, cardData)
            .mergeWith(flow.getAccountChoice(offline, cardData))
    }
}
