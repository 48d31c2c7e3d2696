/*
 * Drives a secure card-data entry (PIN, card number, CCV or date) by turning terminal events into
 * prompt calls. handleSecureEntry builds one event stream: an optional PIN retry prompt, then
 * terminal.startEntry, with any bypass event swapped for a confirmation challenge whose selection
 * goes through the gateway. Every event that reaches doOnNext is routed by dispatchEntry to the
 * prompt, which shows keypresses, completion or a new entry request. The prompt helpers wrap
 * callback-based challenges in Observables that emit one DccSelection and then complete. The
 * returned Completable ends when the terminal stream ends, or errors if any step throws.
 */
package com.calvotro.payment.card.transaction

import com.calvotro.payment.card.converter.ConfigConverter
import com.calvotro.payment.factory.PaymentEventDispatcher
import com.calvotro.payment.factory.ReceiptRequester
import com.calvotro.payment.model.BaseEvent
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.SecEntryType
import com.calvotro.payment.model.SecureEntryCompleteEvent
import com.calvotro.payment.model.SecureEntryKeypressEvent
import com.calvotro.payment.api.model.SecureEntryResultEvent
import com.calvotro.payment.model.TransactionType2
import com.calvotro.payment.model.TypedEvent
import com.calvotro.sdk.v3.payment.client.handler.AuthChallengeHandler
import com.calvotro.sdk.v3.payment.client.model.ChallengeType
import com.calvotro.sdk.v3.payment.client.model.KeypadLayout
import com.calvotro.sdk.v3.payment.client.model.SecureEntryResult
import com.calvotro.sdk.v3.payment.client.model.SecureEntryType
import com.calvotro.sdk.v3.payment.client.model.PinRequest

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import javax.inject.Inject

class SecureEntryController
@Inject
internal constructor(private val terminal: ReceiptRequester,
                     private val prompt: ConfigConverter,
                     private val gateway: PaymentEventDispatcher) {

    // amount and entryMode are only copied into the PinRequest built by dispatchEntry, while
    // allowPinBypass, useAid and cardToken go straight to terminal.startEntry.
    fun handleSecureEntry(amount: Long,
                          entryMode: TransactionType2,
                          useAid: Boolean,
                          doThreeDsCheck: Boolean,
                          allowBypass: Boolean,
                          allowPinBypass: Boolean,
                          cardToken: String? = null) : Completable {
        // When allowBypass is true the retry prompt runs first, and startEntry begins once the
        // prompt emits its one selection, whether OK or CANCEL; doThreeDsCheck is passed as the
        // retry flag, so true shows LAST_TRY_PIN and false shows INCORRECT_PIN.
        return Maybe.just(allowBypass).flatMapCompletable { allowBypass ->
            (if (allowBypass) pinPromptObservable(doThreeDsCheck).flatMap { terminal.startEntry(allowPinBypass, useAid, cardToken) } else terminal.startEntry(allowPinBypass, useAid, cardToken))
                    .flatMap<BaseEvent> { event ->
                        if (event.type == EventType.SECURE_ENTRY_BYPASS) {
                            // A bypass event is not dispatched itself; the confirmation
                            // challenge's selection goes to gateway.handle, and the events that
                            // call yields flow on to dispatchEntry in its place.
                            return@flatMap challengeObservable(ChallengeType.PIN_BYPASS_CONFIRM)
                        }
                        return@flatMap Observable.just(event)
                    }
                    .doOnNext { event -> dispatchEntry(amount, entryMode.name, doThreeDsCheck, allowBypass, event) }
                    .ignoreElements()
        }
    }

    fun pinPromptObservable(retry: Boolean): Observable<DccSelection> {
        return Observable.create { emitter ->
            showPinPrompt(retry, emitter)
        }
    }

    fun challengeObservable(type: ChallengeType): Observable<BaseEvent> {
        // Observable.create defers showing the challenge until subscription, so the prompt appears
        // only when a bypass event actually arrives.
        return Observable.create<DccSelection> { emitter ->
            showChallenge(type, emitter)
        }.flatMap { selection ->
            gateway.handle(selection).toObservable()
        }
    }

    /**
     * Show the prompt related to a challenge
     *
     * @param type The [ChallengeType] to prompt with
     * @param emitter An [ObservableEmitter] to pass the selection into
     */
    private fun showChallenge(type: ChallengeType, emitter: ObservableEmitter<DccSelection>) {
        // Only a bypass confirmation calls onBypassConfirm before the challenge is shown; other
        // challenge types go straight to showChallenge.
        if (type == ChallengeType.PIN_BYPASS_CONFIRM) {
            prompt.onBypassConfirm()
        }
        prompt.showChallenge(type, object : AuthChallengeHandler.AuthChallengeHandlerStub() {
            override fun onAuthSuccess() {
                // The disposed check drops a callback that arrives after the subscriber has gone;
                // each outcome emits one selection and completes, so the stream never waits for a
                // second answer.
                if (!emitter.isDisposed) {
                    emitter.onNext(DccSelection(EventType.SECURE_ENTRY_BYPASS, DccSelection.Status.OK))
                    emitter.onComplete()
                }
            }

            override fun onAuthFailure() {
                if (!emitter.isDisposed) {
                    emitter.onNext(DccSelection(EventType.SECURE_ENTRY_BYPASS, DccSelection.Status.CANCEL))
                    emitter.onComplete()
                }
            }
        })
    }

    /**
     * Show a [ChallengeType] related to PIN input
     *
     * @param lastTry Whether this is the last attempt
     * @param em An [ObservableEmitter] where the [DccSelection] will be passed in
     */
    private fun showPinPrompt(lastTry: Boolean, em: ObservableEmitter<DccSelection>) {

        val type = if (lastTry) ChallengeType.LAST_TRY_PIN else ChallengeType.INCORRECT_PIN

        // onPinRetry is called on every prompt, before the challenge is shown.
        prompt.onPinRetry()

        prompt.showChallenge(type, object : AuthChallengeHandler.AuthChallengeHandlerStub() {
            override fun onAuthSuccess() {
                // Both outcomes emit a PIN_REQUIRED selection that differs only in status, then
                // complete.
                if (!em.isDisposed) {
                    em.onNext(DccSelection(EventType.PIN_REQUIRED, DccSelection.Status.OK))
                    em.onComplete()
                }
            }

            override fun onAuthFailure() {
                if (!em.isDisposed) {
                    em.onNext(DccSelection(EventType.PIN_REQUIRED, DccSelection.Status.CANCEL))
                    em.onComplete()
                }
            }
        })
    }

    // Runs inside doOnNext, so any exception here, such as a failed cast or the EBT throw,
    // terminates the stream and makes the Completable from handleSecureEntry error; event types
    // not listed are ignored.
    private fun dispatchEntry(amount: Long, entryMode: String, doThreeDsCheck: Boolean, allowBypass: Boolean, event: BaseEvent) {
        when (event.type) {
            EventType.SECURE_ENTRY_KEYPRESS -> {
                // Each cast assumes the EventType is carried by its matching event class; a
                // mismatch throws ClassCastException and ends the entry.
                val sep = event as SecureEntryKeypressEvent
                val echoString = sep.echoString
                val isValidEntry = sep.validEntry
                prompt.onKeypress(echoString, isValidEntry)
            }
            EventType.SECURE_ENTRY_COMPLETE -> {
                val scc = event as SecureEntryCompleteEvent
                // Any secEntryType other than PIN, CARD_NUMBER or CCV, null included, is reported
                // as DATE.
                val secType = when (scc.secEntryType) {
                    SecEntryType.PIN -> SecureEntryType.PIN
                    SecEntryType.CARD_NUMBER -> SecureEntryType.CARD_NUMBER
                    SecEntryType.CCV -> SecureEntryType.CCV
                    else -> SecureEntryType.DATE
                }
                prompt.onComplete(secType, SecureEntryResult.SUCCESSFUL)
            }
            EventType.SECURE_ENTRY_REQUIRED -> {
                val ser = event as SecureEntryResultEvent
                val inputOptions = PinRequest()
                val secType = when (ser.entryType) {
                    SecEntryType.PIN -> SecureEntryType.PIN
                    SecEntryType.CARD_NUMBER -> SecureEntryType.CARD_NUMBER
                    SecEntryType.CCV -> SecureEntryType.CCV
                    else -> SecureEntryType.DATE
                }
                inputOptions.setEntryType(secType)
                inputOptions.setMinLength(ser.minLength)
                inputOptions.setMaxLength(ser.maxLength)
                // amount, the entryMode name, doThreeDsCheck and allowBypass come from the
                // handleSecureEntry call; every other setting comes from the event.
                inputOptions.setAmount(amount)
                inputOptions.setTransactionType(entryMode)
                inputOptions.setBypassAllowed(ser.bypassAllowed)
                inputOptions.setThreeDsCheck(doThreeDsCheck)
                inputOptions.setAllowBypass(allowBypass)

                // Example: randomized true with useAid false gives RANDOMIZED, randomized false
                // with useAid true gives USE_AID, and both true or both false give NORMAL.
                inputOptions.setKeypadLayout(
                    if (ser.randomized && !ser.useAid) KeypadLayout.RANDOMIZED
                    else if (!ser.randomized && ser.useAid) KeypadLayout.USE_AID
                    else KeypadLayout.NORMAL
                )
                inputOptions.setOnline(ser.isOnline)
                inputOptions.setSwipeOnly(ser.isSwipeOnly)
                inputOptions.setManualEntry(ser.isManualEntry)
                inputOptions.setPreAuthType(null)

                prompt.requestEntry(inputOptions)
            }
            EventType.EBT_CARD -> {
                event as TypedEvent<*>
                // EBT card events end the stream with an error
                throw NullPointerException()
            }
            else -> {}
        }
    }
}
