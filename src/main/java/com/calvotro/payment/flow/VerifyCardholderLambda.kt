/*
 * Turns one cardholder-verification result into a stream. A PIN request either waits for one
 * PIN-entry response, recorded in pinResult, while emitting a CvmOutcome, or records a bypass
 * without prompting. A completed CVM emits nothing. Any other status or outcome fails the stream.
 */
package com.calvotro.payment.flow

import com.calvotro.core.policy.PaymentPolicy
import com.calvotro.emv.transaction.PinProcessResult
import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.emv.transaction.response.OutcomeStatus
import com.calvotro.emv.transaction.response.TransactionResult2
import com.calvotro.payment.api.error.ComponentFailureException
import com.calvotro.payment.api.error.ConnectionException
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.api.model.CvmOutcome
import com.calvotro.payment.model.SecEntryType
import com.calvotro.payment.model.TransactionType2

import io.reactivex.Observable
import io.reactivex.ObservableSource

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class VerifyCardholderLambda(private val bypassed: AtomicBoolean, private val pinResult: AtomicReference<PinProcessResult>, private val offline: Boolean, private val flow: PaymentFlowProcessor, private val terminal: PaymentPolicy, private val cancelled: AtomicBoolean, private val tags: Map<String, String>) : (TransactionResult2) -> ObservableSource<*> {
    override operator fun invoke(result: TransactionResult2): ObservableSource<*> {
        // This flag is cleared on every result and only a PIN request sets it again, so after any
        // other result it reads false.
        bypassed.set(false)
        // A cancel recorded by an earlier PIN entry ends the stage with a PIN component failure,
        // whatever this result holds.
        if (pinResult.get() == PinProcessResult.PROCESS_PIN_CANCELLED) return Observable.error<Any>(ComponentFailureException(SecEntryType.PIN, CardStatusCode.x84_CANCELLED))

        return when (result.outcome) {
            OutcomeStatus.N_A -> when (result.status) {
                EcIndicator.EC_CNT_EVENT_GET_PIN -> {
                    var sentOvercomeCvm = false
                    bypassed.set(true)
                    val field = result.responseRecord.findByTag(201)
                    var biometricPerformed = false
                    if (field != null && field.valueLength > 0) {
                        // Only the first byte is read. For example, 0x81 sets both flags and 0x11
                        // sets only biometricPerformed. A missing or empty field leaves both
                        // false.
                        biometricPerformed = (0x0000000F and field.value[0].toInt()) == 1
                        sentOvercomeCvm = (0x00000080 and field.value[0].toInt()) == 0x00000080
                    }
                    // The CvmOutcome is emitted without waiting for the response, and the response
                    // itself emits nothing. The cancelled flag is passed as PinResultLambda's
                    // bypass flag, so a bypass response sets it.
                    if (!offline && (flow.transactionType != TransactionType2.AUTH || terminal.supportsPreAuthCvm()) && !cancelled.get()) {
                        flow.contactlessService.getResponses()
                            .take(1)
                            .doOnNext(PinResultLambda(pinResult, cancelled))
                            .ignoreElements()
                            .toObservable<Any>()
                            .mergeWith(Observable.just(CvmOutcome(biometricPerformed, sentOvercomeCvm, flow.isPinBypassAllowed(tags, terminal), true)))
                    } else {
                        // This path records a bypass directly and emits nothing.
                        pinResult.set(PinProcessResult.PROCESS_PIN_PIN_BYPASS)
                        Observable.empty<Any>()
                    }
                }
                EcIndicator.EC_CNT_EVENT_CVM_PERFORMED -> Observable.empty<Any>()
                else -> Observable.error<Any>(ConnectionException(message = "Invalid ExitCondition at verifyCardholderLoop: %s".format(result.status)))
            }
            OutcomeStatus.APPROVED, OutcomeStatus.ONLINE_REQUEST, OutcomeStatus.DECLINED, OutcomeStatus.SELECT_NEXT -> Observable.error<Any>(ConnectionException(message = "Invalid outcome at verifyCardholder stage: %s".format(result.outcome.toString())))
            // For these outcomes, the error code and message both come from getOutcomeCode.
            OutcomeStatus.TRY_AGAIN, OutcomeStatus.TRY_ANOTHER_INTERFACE, OutcomeStatus.END_APPLICATION -> {
                val code = flow.getOutcomeCode(result)
                Observable.error<Any>(ProcessingException(code.code, code.message))
            }
            else -> Observable.error<Any>(ConnectionException(message = "Invalid outcome at verifyCardholder stage: %s".format(result.outcome.toString())))
        }
    }
}
