/*
 * Turns one readCard-stage transaction result into a stream. Candidate-list and final-select
 * events update shared flow state and mark the read as processed. Card-side end outcomes fail with
 * a ProcessingException. Unexpected statuses or outcomes fail with a ConnectionException.
 */
package com.calvotro.payment.flow

import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.emv.transaction.response.OutcomeStatus
import com.calvotro.emv.transaction.response.TransactionResult2
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.api.error.ConnectionException
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.Observable
import io.reactivex.ObservableSource

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class ReadCardOutcomeLambda(private val processed: AtomicBoolean, private val flow: PaymentFlowProcessor, private val tags: Map<String, String>, private val listener: PaymentGateway, private val request: SessionContext) : (TransactionResult2) -> ObservableSource<*> {
    override operator fun invoke(result: TransactionResult2): ObservableSource<*> = when (result.outcome) {
        OutcomeStatus.N_A -> when (result.status) {
            // Application data being available completes the stream with nothing emitted and
            // leaves processed untouched.
            EcIndicator.EC_CNT_EVENT_APP_DATA_AVAILABLE -> Observable.empty<Any>()
            EcIndicator.EC_CNT_EVENT_GET_CANDIDATE_LIST -> {
                processed.set(true)
                flow.selectedAid = null
                // The candidate list is copied into a new list, and the previous AID choice is
                // cleared, before filtering starts from it.
                flow.candidates = ArrayList(result.applications)
                flow.filterApplications(tags, listener)
            }
            EcIndicator.EC_CNT_EVENT_GET_FINAL_SELECT_FCI -> {
                processed.set(true)
                // Tags are overridden first; the stream then completes empty.
                flow.overrideContactTags(request, tags, result).andThen(Observable.empty<Any>())
            }
            else -> Observable.error<Any>(ConnectionException(message = String.format("Invalid ExitCondition at readCard: %s", result.status)))
        }
        OutcomeStatus.TRY_AGAIN, OutcomeStatus.TRY_ANOTHER_INTERFACE, OutcomeStatus.END_APPLICATION -> {
            // For these outcomes, the error code and message both come from getOutcomeCode.
            val code = flow.getOutcomeCode(result)
            Observable.error<Any>(ProcessingException(code.code, code.message))
        }
        else -> Observable.error<Any>(ConnectionException(message = String.format("Invalid outcome at readCard stage: %s", result.outcome.toString())))
    }
}
