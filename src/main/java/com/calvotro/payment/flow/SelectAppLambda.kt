/*
 * For a selected application, starts the transaction with its sequence, the flow's current
 * candidates and the command list as varargs. Every result goes to ReadCardOutcomeLambda, which
 * shares the processed flag. The candidates must already be set, or the non-null assertion throws.
 */
package com.calvotro.payment.flow

import com.calvotro.emv.transaction.response.ApplicationTemplate
import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.ObservableSource

import java.util.concurrent.atomic.AtomicBoolean

internal class SelectAppLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext, private val commandList: Array<EcIndicator>, private val processed: AtomicBoolean, private val tags: Map<String, String>, private val listener: PaymentGateway) : (ApplicationTemplate) -> ObservableSource<*> {
    override operator fun invoke(template: ApplicationTemplate): ObservableSource<*> =
            flow.transactionService.startTransactionWithAids(request, template.sequence, flow.candidates!!, null, *commandList)
                .flatMapObservable(ReadCardOutcomeLambda(processed, flow, tags, listener, request))
}
