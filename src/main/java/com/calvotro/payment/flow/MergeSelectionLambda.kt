package com.calvotro.payment.flow

import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.ObservableSource

internal class MergeSelectionLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext, private val cardData: DebitResult) : (Boolean) -> ObservableSource<*> {
    /**
     * Merged, not concatenated, so debit and signature items can interleave.
     */
    override operator fun invoke(offline: Boolean): ObservableSource<*> {
        return flow.debitFlow(request, cardData)
            .mergeWith(flow.signatureFlow(offline, cardData))
    }
}
