/*
 * Runs a card-payment transaction on the terminal: it starts the kernel, detects the card, selects
 * the application, verifies the cardholder and offers DCC and cashback, and reports every step as
 * a stream of CardEvent objects. PaymentFlowProcessor keeps the state of one transaction in
 * mutable fields, such as amount, entry mode, candidates, selected AID, track TLVs and try
 * counters. buildStartRequest resets those fields, and the later steps read and update them.
 * Kernel work goes through transactionService and contactlessService as Rx sources. Customer
 * choices arrive on eventBus: the submit* methods post them, and the waiting steps pick them up
 * within 30 seconds. submitRead and submitDebit depend on entryMode, candidates and tlvTags, so
 * submitDetect must run first; the top-level functions are the lambdas the processor's loops plug
 * in.
 */
package com.calvotro.payment.flow

import android.content.Context
import com.calvotro.common.logging.Logger2 as Logger
import com.calvotro.common2.payments.CardEntry
import com.calvotro.common2.payments.PayIntent
import com.calvotro.core.CardType2
import com.calvotro.core.aid.AidProfile
import com.calvotro.core.model.card.CardLevel2Data
import com.calvotro.core.card.CardUtils
import com.calvotro.core.currency.ISO4217Currency
import com.calvotro.core.emv.data.ConfigKeys
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.core.policy.PaymentPolicy
import com.calvotro.core.tlv.Tlv
import com.calvotro.device.DeviceChecks
import com.calvotro.device.DeviceChecks.DeviceFeature
import com.calvotro.emv.ctls.kernel.event.ReaderEvent
import com.calvotro.emv.kernel.api.TransactionCategory
import com.calvotro.emv.transaction.response.FciData
import com.calvotro.emv.transaction.response.TransactionStatus
import com.calvotro.emv.kernel.api.service.SecureEntry
import com.calvotro.emv.kernel.events.AuthorizationCompleteEvent
import com.calvotro.emv.transaction.CtlsSelectRequest
import com.calvotro.emv.transaction.CtlsService
import com.calvotro.emv.transaction.DefaultBytes
import com.calvotro.emv.transaction.PinProcessResult
import com.calvotro.emv.transaction.ReaderOption
import com.calvotro.emv.transaction.TerminalCvmPolicy
import com.calvotro.emv.transaction.response.ApplicationTemplate
import com.calvotro.emv.transaction.response.CvmType
import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.emv.transaction.response.InterfaceType
import com.calvotro.emv.transaction.response.KernelType
import com.calvotro.emv.transaction.response.OutcomeStatus
import com.calvotro.emv.transaction.response.PaymentMode
import com.calvotro.emv.transaction.response.TransactionResult2
import com.calvotro.payment.message.BaseConverter
import com.calvotro.payment.api.error.PaymentStatusException
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.engine.EventBus
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.api.error.ConnectionException
import com.calvotro.payment.cardrules.CardRules
import com.calvotro.payment.model.BinWhiteList
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.api.model.ConfirmParam
import com.calvotro.payment.engine.model.Language
import com.calvotro.payment.model.GlobalBinInfoParam
import com.calvotro.payment.model.RegionalProcessor
import com.calvotro.payment.api.model.SecureBoard
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.message.TransactionBuilder
import com.calvotro.payment.model.Account
import com.calvotro.payment.model.AccountPinResult
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model.SeePhoneEvent
import com.calvotro.payment.model.AccountSelectEvent
import com.calvotro.payment.model.AdditionalCharge2
import com.calvotro.payment.model.CardBillingInfo
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.OnlineResult
import com.calvotro.payment.model.CardDetected
import com.calvotro.payment.model.CardEntryResult
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.CardPan
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.CashBackParam
import com.calvotro.payment.model.DataFormat
import com.calvotro.payment.model.DccParam
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.model.DetectParam
import com.calvotro.payment.model.EbtCardResult
import com.calvotro.payment.model.EnablementMode
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.FeatureFlags
import com.calvotro.payment.model.ReadParam
import com.calvotro.payment.model.ReadyModesEvent
import com.calvotro.payment.model.RemoveCardEvent
import com.calvotro.payment.model.RequestDccEvent
import com.calvotro.payment.model.SelectAppEvent
import com.calvotro.payment.model.SwipeCardData
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import com.calvotro.sdk.v3.payments.DCCInfo
import com.calvotro.sdk.v3.payments.PaymentEmiInfo
import com.calvotro.terminal.TransactionConfig
import com.calvotro.terminal.checkout.events.AccountSelectedEvent
import com.calvotro.terminal.checkout.events.AppSelectedEvent
import com.calvotro.terminal.checkout.events.CancelEvent
import com.calvotro.terminal.checkout.events.CashBackSelectedEvent
import com.calvotro.terminal.checkout.events.DccSelectedEvent
import com.calvotro.terminal.checkout.events.LanguageSelectedEvent
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import java.math.BigInteger
import java.security.InvalidParameterException
import java.util.Arrays
import java.util.Currency
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject

/**
 * Returns the raw value of tag 40806, the tag that overrideVisaTtq labels as terminal transaction
 * qualifiers. The result of findByTag is dereferenced without a check, so a caller must make sure
 * the tag is present before mapping with this selector.
 */
internal val ttqSelector: (Tlv) -> ByteArray = { tlv ->
    tlv.findByTag(40806).value
}

/**
 * Builds the step that processContactless repeats. hasResult is whether resultRef still holds the
 * outcome that readCard produced. If it does, that outcome is replayed once and the kernel is not
 * called. Otherwise a new kernel transaction starts: with sequence 0 when no AID has been chosen,
 * or, after a choice, with the sequence of the matching candidate template. That template is also
 * stored in candidateRef so the SELECT_NEXT branch of contactlessResultHandler knows which
 * application to drop.
 */
internal fun transactionStarter(
    resultRef: AtomicReference<TransactionResult2>,
    processor: PaymentFlowProcessor,
    session: SessionContext,
    candidateRef: AtomicReference<ApplicationTemplate>
): (Boolean) -> SingleSource<TransactionResult2> = starter@{ hasResult ->
    if (hasResult) {
        // The value is read and then cleared, so the outcome from readCard is used exactly once.
        // processContactless evaluates outcomeRef.get() != null again on every repeat, so the
        // second pass sees false and goes to the kernel.
        val result = resultRef.get()
        resultRef.set(null)
        return@starter Single.just(result)
    }
    if (processor.selectedAid == null) {
        return@starter processor.transactionService.startTransaction(session, 0, null)
    }
    // selectedAid is non-null on this path, so awaitSelectedApplication can resolve from it
    // straight away without waiting for an AppSelectedEvent.
    processor.awaitSelectedApplication().flatMap { candidate ->
        candidateRef.set(candidate)
        processor.transactionService.startTransaction(session, candidate.sequence, null)
    }
}

/**
 * Turns one contactless kernel result into the events for that pass. It also sets outcomeHandled,
 * which processContactless passes in as its repeat flag: true asks for another pass through
 * transactionStarter, and false, or an error, ends the loop. The flag is cleared first, so any
 * branch that does not set it ends the loop. cardDetectedSent lets CardDetected be emitted once
 * across all passes, whichever branch first reports the card.
 */
internal fun contactlessResultHandler(
    outcomeHandled: AtomicBoolean,
    processor: PaymentFlowProcessor,
    cardDetectedSent: AtomicBoolean,
    parameters: Map<String, String>,
    rules: PaymentGateway,
    finalSelectEnabled: Boolean,
    session: SessionContext,
    candidateRef: AtomicReference<ApplicationTemplate>
): (TransactionResult2) -> ObservableSource<CardEvent> = handler@{ result ->
    outcomeHandled.set(false)
    when (result.outcome) {
        OutcomeStatus.N_A -> when (result.status) {
            EcIndicator.EC_CTLSS_EVENT_GET_CANDIDATE_LIST -> {
                // Copies the kernel's list before storing it, so that removeCandidate and
                // replaceCandidates edit the processor's own list and not result.applications. The
                // repeat flag is then set, so the next pass starts the transaction with the
                // application the customer picks from the SelectAppEvent that filterApplications
                // emits.
                processor.replaceCandidates(ArrayList(result.applications))
                outcomeHandled.set(true)
                cardDetectedSent.set(true)
                Observable.just<CardEvent>(CardDetected(SwipeMode.CONTACTLESS))
                    .concatWith(processor.filterApplications(parameters, rules))
            }
            // The repeat flag stays false here, so after remove-card and DETECT_COMPLETE the
            // contactless loop ends and detection completes.
            EcIndicator.EC_CTLSS_EVENT_REMOVE_CARD -> {
                // The card-detected event is emitted only if it was not sent yet
                Single.fromCallable { cardDetectedSent.get() }
                    .filter { !it }
                    .flatMapObservable { Observable.just<CardEvent>(CardDetected(SwipeMode.CONTACTLESS)) }
                    .concatWith(Observable.just(RemoveCardEvent(SwipeMode.CONTACTLESS)))
                    .concatWith(Observable.just(CardEvent(EventType.DETECT_COMPLETE)))
            }
            // A collision stops the loop with an x19 error. The customer has to present a single
            // card and the flow has to be run again.
            EcIndicator.EC_CTLSS_EVENT_COLLISION_DETECTED ->
                Observable.error<CardEvent>(PaymentStatusException(
                    CardStatusCode.x19_PRESENT_ONE_CARD_ONLY.code,
                    CardStatusCode.x19_PRESENT_ONE_CARD_ONLY.message
                ))
            // The repeat flag is set, so the kernel is resumed after the final-select break.
            // processContactless passes true for finalSelectEnabled, so overrideVisaTtq adjusts
            // the qualifiers first. Its Completable emits no CardEvents; it only delays the next
            // pass until the write has finished.
            EcIndicator.EC_CTLSS_EVENT_GET_FINAL_SELECT_FCI -> {
                Logger.debug(processor, "SCA: In breakout for 'get final select'")
                outcomeHandled.set(true)
                if (finalSelectEnabled) processor.overrideVisaTtq(session, result).toObservable() else Observable.empty<CardEvent>()
            }
            else -> {
                // Any other status in a N_A outcome is unexpected at this stage and fails the flow
                // as a ConnectionException that names the status.
                val message = String.format("Invalid ExitCondition at handleContactlessFlow: %s", result.status)
                Observable.error<CardEvent>(ConnectionException(message = message))
            }
        }
        OutcomeStatus.END_APPLICATION -> {
            // The SEE_PHONE event is followed by a 2-second timer that emits nothing, so the
            // stream stays open for 2 seconds and then completes. Because the repeat flag is set,
            // the kernel is asked again after that pause.
            if (result.status == EcIndicator.EC_CTLSS_EVENT_SEE_PHONE) {
                outcomeHandled.set(true)
                return@handler Observable.just<CardEvent>(SeePhoneEvent(CardStatusCode.x20_SEE_PHONE))
                    .concatWith(Observable.timer(2L, TimeUnit.SECONDS).flatMap { Observable.empty<CardEvent>() })
            }
            // getOutcomeCode can set fallbackRequired or tryAnotherInterface as side effects, and
            // these shape the next buildStartRequest even when this branch only returns an error.
            val statusCode = processor.getOutcomeCode(result)
            if (CardStatusCode.x21_PRESENT_CARD_AGAIN.code == statusCode.code) {
                // The card may be presented again a limited number of times
                if (processor.retryCount < 3) {
                    // retryCount lives on the processor and survives across passes and detect
                    // attempts. detectCardInternal resets it on a non-swipe CardDetected, and
                    // cancelPayment resets it too. Example: four x21 outcomes in a row take the
                    // count from 0 to 1, 2 and 3, each giving PRESENT_CARD_AGAIN; the fourth finds
                    // 3 < 3 false and gives xA1_CANNOT_READ_CARD.
                    processor.retryCount = processor.retryCount + 1
                    return@handler Observable.error<CardEvent>(PaymentStatusException(
                        CardStatusCode.x21_PRESENT_CARD_AGAIN.code,
                        CardStatusCode.x21_PRESENT_CARD_AGAIN.message
                    ))
                }
                return@handler Observable.error<CardEvent>(PaymentStatusException(
                    CardStatusCode.xA1_CANNOT_READ_CARD.code,
                    CardStatusCode.xA1_CANNOT_READ_CARD.message
                ))
            }
            if (result.hasFciData()) {
                val errorIndication = result.fciData!!
                // On the PAYPASS kernel, a level-2 MAGSTRIPE_NOT_SUPPORTED error overrides the
                // computed status. It becomes x07_DECLINED, raised as a ProcessingException rather
                // than the PaymentStatusException used by the other end-application codes.
                if (errorIndication.level2Error == FciData.Level2ErrorType.MAGSTRIPE_NOT_SUPPORTED && result.kernelType == KernelType.PAYPASS) {
                    return@handler Observable.error<CardEvent>(ProcessingException(CardStatusCode.x07_DECLINED.code, CardStatusCode.x07_DECLINED.message))
                }
            }
            Observable.error<CardEvent>(PaymentStatusException(statusCode.code, statusCode.message))
        }
        OutcomeStatus.SELECT_NEXT -> {
            // When the rejected pass used an application the customer had chosen, that AID is
            // cleared and its template is removed. The list that filterApplications offers next
            // then excludes it. Example: candidates [A, B] with A chosen, then SELECT_NEXT, leaves
            // candidates [B] and selectedAid null.
            if (processor.selectedAid != null && candidateRef.get() != null) {
                processor.selectedAid = null
                processor.removeCandidate(candidateRef.get()!!.aid)
            }
            outcomeHandled.set(true)
            processor.filterApplications(parameters, rules)
        }
        OutcomeStatus.TRY_AGAIN, OutcomeStatus.TRY_ANOTHER_INTERFACE -> {
            // Both outcomes end the flow with the mapped code. On CL_TYPE_EMV, an insert-or-swipe
            // message also sets tryAnotherInterface inside getOutcomeCode, which keeps contactless
            // out of the next buildStartRequest.
            val statusCode = processor.getOutcomeCode(result)
            Observable.error<CardEvent>(PaymentStatusException(statusCode.code, statusCode.message))
        }
        OutcomeStatus.DECLINED, OutcomeStatus.APPROVED, OutcomeStatus.ONLINE_REQUEST -> {
            // The final outcome is kept in lastOutcome so hasCvmResult can later read its
            // transaction status. The repeat flag stays false, so this is the last pass of the
            // loop.
            processor.setLastOutcome(result)
            Single.fromCallable { cardDetectedSent.get() }
                .filter { !it }
                .flatMapObservable { Observable.just<CardEvent>(CardDetected(SwipeMode.CONTACTLESS)) }
                .concatWith(Observable.just(RemoveCardEvent(SwipeMode.CONTACTLESS)))
                .concatWith(Observable.just(CardEvent(EventType.DETECT_COMPLETE)))
        }
        else -> {
            // Outcomes with no branch above, such as a SELECT_NEXT that is not expected here, fail
            // with a ConnectionException that names the outcome.
            val message = String.format("Invalid outcome at handleContactlessFlow stage: %s", result.outcome.toString())
            Observable.error<CardEvent>(ConnectionException(message = message))
        }
    }
}

/**
 * True only for DATA, BALANCE, AUTH and CASH_ADVANCE. Every other type, and null, gives false.
 */
internal val isNonSaleTransaction: (TransactionType2?) -> Boolean = { type ->
    when (type) {
        TransactionType2.DATA, TransactionType2.BALANCE, TransactionType2.AUTH, TransactionType2.CASH_ADVANCE -> true
        else -> false
    }
}

/**
 * Adapts reader events: the cancel key triggers cancelPayment, and any other event type produces
 * nothing. cancelPayment emits no CardEvents, but when it completes it posts CancelEvent, and
 * withCancellation uses that event to end the flows in progress.
 */
internal fun cancelEventHandler(
    processor: PaymentFlowProcessor,
    session: SessionContext
): (ReaderEvent) -> ObservableSource<CardEvent> = { event ->
    if (event.type == ReaderEvent.Type.CANCEL_PRESSED) {
        processor.cancelPayment(session).toObservable()
    } else {
        Observable.empty<CardEvent>()
    }
}

/**
 * A single instance carries the state of one transaction across the submit* calls and the reactive
 * chains they return. Fields written in one step, such as entryMode, candidates, selectedAid and
 * cardType, are read by later steps, so the order of steps matters. buildStartRequest clears most
 * of them when a new detection begins.
 */
class PaymentFlowProcessor @Inject constructor(
    transactionService: CtlsService,
    contactlessService: SecureEntry,
    context: Context,
    eventBus: EventBus,
    terminalConfig: TransactionConfig
) : PaymentOperations {

    /**
     * Kernel service for sessions, starting and resuming transactions, reading tags (selectAids),
     * writing tags (setData), abort and reset.
     */
    internal val transactionService: CtlsService = transactionService

    /**
     * Used for the status check and key provisioning before a transaction starts, and for the
     * crypto tags fetched in requestPin.
     */
    internal val contactlessService: SecureEntry = contactlessService

    internal val context: Context = context

    /**
     * The channel between UI calls and waiting flows: submit* methods post events here, and
     * checkDcc, checkCashBack, readPan, awaitSelectedApplication and withCancellation observe it.
     */
    internal val eventBus: EventBus = eventBus

    private val terminalConfig: TransactionConfig = terminalConfig

    /**
     * Application templates reported by the kernel, null until a candidate list arrives.
     * buildApplicationChoice replaces them with the filtered list. removeCandidate and
     * awaitSelectedApplication dereference the field with !!, so they need it to be set.
     */
    internal var candidates: MutableList<ApplicationTemplate>? = null

    /**
     * Taken from the interfaceType of the readCard outcome and forced to MAGSTRIPE for swipe
     * results. isContact, isContactlessEmv and isMagstripe read it to gate most later steps, so it
     * must be set before submitRead or submitDebit.
     */
    internal var entryMode: InterfaceType? = null

    /**
     * Signed amount from DetectParam. buildStartRequest passes its absolute value to the kernel,
     * voidPayment adds cashback to it, and submitDcc posts it in DccSelectedEvent.
     */
    private var amount = 0L

    private var cashbackAmount = 0L

    internal var transactionType: TransactionType2? = null

    private var transactionCategory: TransactionCategory? = null

    /**
     * The chosen application. submitAbort sets it, and a SELECT_NEXT outcome clears it. Cashback,
     * CVM-override and PIN-bypass helpers dereference it with !!, so they require the selection to
     * have happened.
     */
    internal var selectedAid: AidCandidate? = null

    /**
     * Response record of a swipe outcome, stored by detectCardInternal. validateSwipe,
     * isPinEntryAvailable and checkBinWhitelist dereference it, so the swipe path needs detection
     * to have set it.
     */
    internal var tlvTags: Tlv? = null

    private var lastOutcome: TransactionResult2? = null

    // Contactless tries/retry logic

    private var tryCount = 0

    internal var retryCount = 0

    /**
     * Copied from maxTries by each buildStartRequest; it is 0 before the first one. getMaxTries
     * returns this field, not the constant.
     */
    private var tryLimit = 0

    /**
     * Set by getOutcomeCode when a contact read finds no candidate applications and the block tag
     * is not set. While true, contactless is left out of the start request and a chip-card swipe
     * is accepted in validateSwipe.
     */
    internal var fallbackRequired = false

    /**
     * Set when a contactless read asks for insert or swipe. While true, the next start request has
     * no contactless interfaces. Any CardDetected clears it.
     */
    private var tryAnotherInterface = false

    /**
     * validateSwipe sets it to "80" when it accepts a swipe whose service code marks a chip card,
     * after the tries are exhausted or a fallback is required.
     */
    private var serviceCode: String? = null

    private var featureFlags: FeatureFlags? = null

    internal var readStatus: SecureBoard? = null

    internal var dataFormat: DataFormat? = null

    private var requestId: String? = null

    /**
     * Refined as the flow goes on: from the track BIN, the AID profile in checkCardBlocked, the
     * masked PAN in readPan, and the network in submitBinInfo. It decides the account choices, the
     * EBT error code and the CUP PIN-bypass rule.
     */
    internal var cardType: CardType2 = CardType2.UNKNOWN

    private var trackServiceCode: String? = null

    /**
     * Set by each submit* call and by cancelPayment, and cleared by buildStartRequest.
     * monitorCardPresence keeps polling the reader until it turns true.
     */
    internal var interactionComplete = false

    private var cardInfo: CardLevel2Data? = null

    private var billingInfo: CardBillingInfo? = null

    /**
     * Masked PAN text read in readPan. checkDcc uses it as the card number in RequestDccEvent when
     * cardNumber is null.
     */
    private var maskedTrack: String? = null

    internal var dccInfo: DCCInfo? = null

    private var selectedAccount: Account? = null

    /**
     * When true, adjustCvmResults replaces the CVM results tag with DefaultBytes.DEFAULT_BYTES.
     */
    private var pinBypassed = false

    private var cardNumber: String? = null

    /**
     * Bitmask built from TerminalCvmPolicy in buildStartRequest. The DCC and cashback restarts
     * reuse it, so a restarted transaction keeps the same custom data.
     */
    private var readerOptions: ByteArray? = null

    /**
     * When set, getCurrentOutcome uses it instead of starting a kernel transaction.
     */
    private var cachedOutcome: TransactionResult2? = null

    internal var authorizationResponse: GlobalBinInfoParam? = null

    /**
     * Read by adjustCvmResults to pick the method code it writes into the CVM results.
     */
    private var cvmType: CvmType? = null

    /**
     * Config values are compared as enabledFlag == value, so a missing key (null) or any other
     * text counts as disabled.
     */
    internal val enabledFlag = "1"

    private val pinMask: Byte = 0x3F

    // Service codes starting with these digits belong to chip cards
    private val swipeServiceCodePrefix = "2"
    private val chipServiceCodePrefix = "6"

    /**
     * Key names built for indexes 1 to maxAidIndex. AID_n and AID_CASHBACK_CVM_MASK_n are paired
     * by the same n, for example AID_3 with AID_CASHBACK_CVM_MASK_3.
     */
    private val aidKeyFormat = "AID_%d"

    private val aidCashbackCvmMaskKeyFormat = "AID_CASHBACK_CVM_MASK_%d"

    @JvmField
    val maxTries = 3

    private val maxAidIndex = 20

    /**
     * Keyed by charge type, so a later charge of the same type replaces the earlier one.
     * buildStartRequest clears it for each transaction.
     */
    private val additionalCharges: HashMap<AdditionalCharge2.ChargeType, AdditionalCharge2> = HashMap()

    /**
     * Its result is passed to forceOnline in buildStartRequest and submitDcc. As initialised it
     * returns false.
     */
    private var cardTypeFilter: (TransactionType2?) -> Boolean = { false }

    /**
     * Maps the pre-processing record to the entry modes announced in ReadyModesEvent. As
     * initialised it returns an empty list.
     */
    private var applicationFilter: (Tlv) -> List<SwipeMode> = { emptyList() }

    /**
     * True only for SALE and AUTH.
     */
    override fun isBlockingPan(transactionType: TransactionType2): Boolean {
        return transactionType == TransactionType2.SALE || transactionType == TransactionType2.AUTH
    }

    fun getContactlessService(): SecureEntry {
        return contactlessService
    }

    fun setCandidates(candidates: MutableList<ApplicationTemplate>?) {
        this.candidates = candidates
    }

    fun getCandidates(): MutableList<ApplicationTemplate>? {
        return candidates
    }

    fun setEntryMode(entryMode: InterfaceType?) {
        this.entryMode = entryMode
    }

    fun getEntryMode(): InterfaceType? {
        return entryMode
    }

    fun getAmount(): Long {
        return amount
    }

    fun getTransactionType(): TransactionType2? {
        return transactionType
    }

    fun setTransactionCategory(category: TransactionCategory?) {
        transactionCategory = category
    }

    fun getTransactionCategory(): TransactionCategory? {
        return transactionCategory
    }

    fun setSelectedAid(aid: AidCandidate?) {
        selectedAid = aid
    }

    fun getSelectedAid(): AidCandidate? {
        return selectedAid
    }

    fun setTlvTags(tags: Tlv?) {
        tlvTags = tags
    }

    fun getTlvTags(): Tlv? {
        return tlvTags
    }

    fun setLastOutcome(outcome: TransactionResult2?) {
        lastOutcome = outcome
    }

    fun getLastOutcome(): TransactionResult2? {
        return lastOutcome
    }

    fun setTryCount(count: Int) {
        tryCount = count
    }

    fun getTryCount(): Int {
        return tryCount
    }

    fun setRetryCount(count: Int) {
        retryCount = count
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    /**
     * Returns tryLimit: 0 before the first buildStartRequest and maxTries after it.
     */
    fun getMaxTries(): Int {
        return tryLimit
    }

    fun setFallbackRequired(value: Boolean) {
        fallbackRequired = value
    }

    fun setServiceCode(code: String?) {
        serviceCode = code
    }

    fun getServiceCode(): String? {
        return serviceCode
    }

    fun setFeatureFlags(flags: FeatureFlags?) {
        featureFlags = flags
    }

    fun getFeatureFlags(): FeatureFlags? {
        return featureFlags
    }

    fun getReadStatus(): SecureBoard? {
        return readStatus
    }

    fun setDataFormat(format: DataFormat?) {
        dataFormat = format
    }

    fun getDataFormat(): DataFormat? {
        return dataFormat
    }

    fun getCardType(): CardType2 {
        return cardType
    }

    fun getAdditionalCharges(): HashMap<AdditionalCharge2.ChargeType, AdditionalCharge2> {
        return additionalCharges
    }

    fun getCardInfo(): CardLevel2Data? {
        return cardInfo
    }

    fun getBillingInfo(): CardBillingInfo? {
        return billingInfo
    }

    fun setMaskedTrack(track: String?) {
        maskedTrack = track
    }

    fun getMaskedTrack(): String? {
        return maskedTrack
    }

    fun getDccInfo(): DCCInfo? {
        return dccInfo
    }

    fun getSelectedAccount(): Account? {
        return selectedAccount
    }

    fun getCardNumber(): String? {
        return cardNumber
    }

    fun setCachedOutcome(outcome: TransactionResult2?) {
        cachedOutcome = outcome
    }

    fun getCardTypeFilter(): (TransactionType2?) -> Boolean {
        return cardTypeFilter
    }

    fun getApplicationFilter(): (Tlv) -> List<SwipeMode> {
        return applicationFilter
    }

    /**
     * Both contactless interface kinds map to CONTACTLESS. Any other mode, including MANUAL, and
     * null give null.
     */
    fun getInputMethod(): SwipeMode? {
        return when (entryMode) {
            InterfaceType.CONTACT -> SwipeMode.CONTACT
            InterfaceType.CL_ANY, InterfaceType.CL_TYPE_EMV -> SwipeMode.CONTACTLESS
            InterfaceType.MAGSTRIPE -> SwipeMode.SWIPE
            else -> null
        }
    }

    /**
     * Reversals, adjustments and credits map to the refund category, BALANCE to inquiry and
     * CASH_ADVANCE to cash. Everything else, null included, is a purchase. TT_WITH_CASHBACK never
     * comes from here; voidPayment sets it explicitly on its restart request.
     */
    private fun toTransactionCategory(type: TransactionType2?): TransactionCategory {
        return when (type) {
            TransactionType2.PAYMENT_REVERSAL, TransactionType2.PAYMENT_ADJUSTMENT, TransactionType2.CREDIT -> TransactionCategory.TT_REFUND
            TransactionType2.BALANCE -> TransactionCategory.TT_INQUIRY
            TransactionType2.CASH_ADVANCE -> TransactionCategory.TT_CASH
            else -> TransactionCategory.TT_PURCHASE
        }
    }

    /**
     * Reduces a kernel outcome to one CardStatusCode by checking sources in a fixed priority:
     * contact end-application errors, contactless try-another-interface messages, data block A,
     * FCI error details, then data block B. If none applies, the result is x0F_PROCESSING_ERROR.
     * Besides returning a code, it may set fallbackRequired or tryAnotherInterface, so calling it
     * changes the interfaces of the next start request.
     */
    fun getOutcomeCode(outcome: TransactionResult2): CardStatusCode {
        val cardPresentTag = outcome.emptyRecord.findByTag(14666775)
        val appBlockedTag = outcome.emptyRecord.findByTag(14666814)
        // Applies only to a contact END_APPLICATION that has FCI data. Contact is recognised
        // either by the payment mode in errorInfo or by the interface type.
        if (outcome.outcome == OutcomeStatus.END_APPLICATION && outcome.fciData != null
            && (outcome.errorInfo?.paymentMode == PaymentMode.CONTACT || outcome.interfaceType == InterfaceType.CONTACT)) {
            val errorIndication = outcome.fciData
            if (FciData.Level2ErrorType.EMPTY_CANDIDATE_LIST == outcome.fciData!!.level2Error) {
                // An empty candidate list whose block tag has first byte 1 is reported as blocked.
                // Otherwise the chip gives no usable application, so fallbackRequired is set,
                // which lets validateSwipe accept a swipe of this chip card and keeps contactless
                // out of the next start.
                if (appBlockedTag != null && appBlockedTag.value[0] == 1.toByte()) {
                    return CardStatusCode.xFE_CHIP_APPLICATION_BLOCKED
                }
                fallbackRequired = true
                return CardStatusCode.xA0_CHIP_NOT_ALLOWED
            }
            // Either of these two status words from the FCI, compared as decimal ints, is reported
            // as a blocked application.
            if (errorIndication!!.statusWord == 25219 || errorIndication.statusWord == 27265) {
                return CardStatusCode.xFE_CHIP_APPLICATION_BLOCKED
            }
            // For contact ends, a present data block B message is used before data block A and the
            // generic FCI mapping further down.
            if (outcome.dataBlockB != null) {
                if (outcome.dataBlockB!!.isPresent) {
                    return outcome.dataBlockB!!.message
                }
            }
        }
        if (outcome.outcome == OutcomeStatus.TRY_ANOTHER_INTERFACE && outcome.interfaceType == InterfaceType.CL_TYPE_EMV
            && outcome.dataBlockB != null) {
            if (outcome.dataBlockB!!.isPresent) {
                // On contactless, an insert-or-swipe message becomes xA6 and sets
                // tryAnotherInterface, while insert-only becomes x1C_ERROR_USE_OTHER_CARD. Any
                // other message falls through to the later checks.
                if (outcome.dataBlockB!!.message == CardStatusCode.x18_INSERT_OR_SWIPE_CARD) {
                    tryAnotherInterface = true
                    return CardStatusCode.xA6_CL_TRY_ANOTHER_INTERFACE
                }
                if (outcome.dataBlockB!!.message == CardStatusCode.x1D_INSERT_CARD) {
                    return CardStatusCode.x1C_ERROR_USE_OTHER_CARD
                }
            }
        }
        // A present data block A wins over all the FCI and data block B rules below.
        if (outcome.dataBlockA != null) {
            if (outcome.dataBlockA!!.isPresent) {
                return outcome.dataBlockA!!.message
            }
        }
        if (outcome.fciData != null) {
            val errorIndication = outcome.fciData
            // A contact processing error with first byte 0 in the tag read into cardPresentTag is
            // reported as card removed instead of a processing error.
            if (outcome.interfaceType == InterfaceType.CONTACT && outcome.outcome == OutcomeStatus.END_APPLICATION) {
                if (errorIndication!!.message == CardStatusCode.x0F_PROCESSING_ERROR && cardPresentTag != null
                    && cardPresentTag.value[0] == 0.toByte()) {
                    return CardStatusCode.x9F_CARD_REMOVED
                }
            }
            if (outcome.interfaceType == InterfaceType.CL_TYPE_EMV && outcome.outcome == OutcomeStatus.END_APPLICATION) {
                // A contactless STOP with first byte 1 in that tag becomes x21_PRESENT_CARD_AGAIN,
                // which contactlessResultHandler counts against retryCount.
                if (errorIndication!!.level3Error == FciData.Level3ErrorType.STOP && cardPresentTag != null
                    && cardPresentTag.value[0] == 1.toByte()) {
                    return CardStatusCode.x21_PRESENT_CARD_AGAIN
                }
            }
            // An explicit FCI message other than x00_N_A is returned as it is. Only FCI data
            // without a message goes on to the level checks.
            if (errorIndication!!.message != CardStatusCode.x00_N_A) {
                return errorIndication.message
            }
            if (errorIndication.level1Error != FciData.Level1ErrorType.N_A || errorIndication.level2Error != FciData.Level2ErrorType.N_A
                || errorIndication.level3Error != FciData.Level3ErrorType.N_A) {
                // Any level error gives x0F, except timeouts, which give xFD_IDLE_TIMEOUT.
                // Example: level1 N_A, level2 N_A and level3 TIME_OUT gives xFD. If all three
                // levels are N_A, the code falls through to data block B.
                if (errorIndication.level1Error != FciData.Level1ErrorType.TIME_OUT_ERROR && errorIndication.level3Error != FciData.Level3ErrorType.TIME_OUT) {
                    return CardStatusCode.x0F_PROCESSING_ERROR
                }
                return CardStatusCode.xFD_IDLE_TIMEOUT
            }
        } else if (outcome.outcome == OutcomeStatus.TRY_ANOTHER_INTERFACE && outcome.interfaceType == InterfaceType.CONTACT) {
            // Without FCI data, a contact TRY_ANOTHER_INTERFACE with first byte 0 in that tag is
            // reported as card removed.
            if (cardPresentTag != null && cardPresentTag.value[0] == 0.toByte()) {
                return CardStatusCode.x9F_CARD_REMOVED
            }
        } else if (outcome.outcome == OutcomeStatus.END_APPLICATION && outcome.interfaceType == InterfaceType.CL_TYPE_EMV
            && outcome.dataBlockB != null) {
            if (outcome.dataBlockB!!.isPresent) {
                // A contactless end that only asks to clear the display is reported as declined.
                if (outcome.dataBlockB!!.message == CardStatusCode.x1E_CLEAR_DISPLAY) {
                    return CardStatusCode.x07_DECLINED
                }
            }
        }
        if (outcome.dataBlockB != null) {
            if (outcome.dataBlockB!!.isPresent) {
                return outcome.dataBlockB!!.message
            }
        }
        // x0F_PROCESSING_ERROR is returned when no source above yields a code.
        return CardStatusCode.x0F_PROCESSING_ERROR
    }

    /**
     * buildStartRequest runs inside fromCallable, so the state reset happens when the flow is
     * subscribed, not when this method is called. The order is: pre-processing (ReadyModesEvent),
     * then waiting for the card (CardDetected and the contactless loop), then the application
     * choice for chip cards. ContactSelectionLambda then sees every event, and a CancelEvent ends
     * the flow.
     */
    override fun submitDetect(session: SessionContext, param: DetectParam): Observable<CardEvent> {
        return Single.fromCallable { buildStartRequest(param) }
            .flatMapObservable { request ->
                startTransactionAndPreprocessing(session, request, param.regionalProcessor, param.params)
                    .concatWith(detectCardInternal(session, request, param.regionalProcessor, param.params, false))
            }
            .concatWith(filterApplications(param.params, param.regionalProcessor.processorSettings))
            .compose { upstream -> handleEvents(session, upstream) }
            .compose { upstream -> withCancellation(upstream) }
    }

    override fun submitDebit(session: SessionContext, param: DebitResult): Observable<CardEvent> {
        // If either whitelist tag is present, the BinWhiteList event is the whole result and the
        // swipe checks are skipped. If neither is present, the Maybe is empty and switchIfEmpty
        // runs validation, the PAN read, the DCC offer and then MergeSelectionLambda with the
        // PIN-availability flag. Only that second path is wrapped with withCancellation.
        val whitelist = Maybe.fromCallable<CardEvent> { checkBinWhitelist(param) }.toObservable()
            .map { event -> event }
        // validateSwipe runs on subscription. Its ProcessingException, for example x0B_INSERT_CARD
        // for a chip card swiped too early, fails the flow before any PAN read.
        val validation = Completable.fromCallable { validateSwipe(param) }
        val flow = readPan(session).concatWith(checkDcc(session, false, param.params))
            .concatWith(Observable.fromCallable { isPinEntryAvailable() }
                .flatMap(MergeSelectionLambda(this, session, param)))
        return whitelist.switchIfEmpty(validation.andThen(flow).compose { upstream -> withCancellation(upstream) })
    }

    /**
     * With no allowed account, the error is x8B_TRANSACTION_NOT_PERMITTED for EBT and
     * xA8_PIN_ENTRY_NOT_ALLOWED_ERROR for other cards. A single account is submitted directly
     * through submitAuthorization, which posts AccountSelectedEvent and emits no CardEvent. Two or
     * more accounts are emitted as the choice for the UI.
     */
    fun getAccountChoice(pinAvailable: Boolean, param: DebitResult): Observable<CardEvent> {
        return Observable.fromCallable { buildAccountChoice(param, pinAvailable) }
            .flatMap { choice ->
                if (choice.accounts.isEmpty()) {
                    val code = if (CardType2.EBT == cardType) {
                        CardStatusCode.x8B_TRANSACTION_NOT_PERMITTED
                    } else {
                        CardStatusCode.xA8_PIN_ENTRY_NOT_ALLOWED_ERROR
                    }
                    return@flatMap Observable.error<CardEvent>(ProcessingException(code.code, code.message))
                }
                if (choice.accounts.size == 1) {
                    return@flatMap submitAuthorization(choice.accounts[0]).toObservable<CardEvent>()
                }
                Observable.just<CardEvent>(choice)
            }
    }

    /**
     * Lists the accounts the debit mode allows for this card. Examples: ENABLED, a non-EBT card,
     * PIN available and SALE gives [CREDIT, DEBIT]; the same with CASH_ADVANCE gives [CREDIT];
     * DISABLED with an EBT card gives [], which getAccountChoice turns into x8B; FORCED without
     * PIN gives [].
     */
    private fun buildAccountChoice(param: DebitResult, pinAvailable: Boolean): AccountSelectEvent {
        val accounts: MutableList<Account> = ArrayList()
        when (param.debitMode) {
            EnablementMode.FORCED -> {
                if (pinAvailable) {
                    accounts.add(Account.DEBIT)
                }
            }
            EnablementMode.ENABLED -> {
                if (cardType != CardType2.EBT) {
                    accounts.add(Account.CREDIT)
                }
                if (pinAvailable) {
                    val type = transactionType
                    if (type != TransactionType2.CASH_ADVANCE && type != TransactionType2.CREDIT) {
                        accounts.add(Account.DEBIT)
                    }
                }
            }
            EnablementMode.DISABLED -> {
                if (cardType != CardType2.EBT) {
                    accounts.add(Account.CREDIT)
                }
            }
            else -> {
            }
        }
        Logger.d(this,
            "Get account choice: debitMode=%s, pinEntryAvailable=%s, cardType=%s, transactionType=%s, available accounts=%s",
            param.debitMode, pinAvailable, cardType, transactionType, Arrays.toString(accounts.toTypedArray()))
        return AccountSelectEvent(accounts)
    }

    /**
     * Records the chosen application, releases monitorCardPresence, and posts AppSelectedEvent,
     * which awaitSelectedApplication is waiting for.
     */
    override fun submitAbort(aid: AidCandidate): Completable {
        return Completable.fromAction {
            selectedAid = aid
            interactionComplete = true
            eventBus.post(AppSelectedEvent(aid))
        }
    }

    /**
     * EMI info is not supported here; the call fails with xFF_NOT_DEFINED.
     */
    override fun submitEmiInfo(info: PaymentEmiInfo): Completable {
        return Completable.error(ProcessingException(CardStatusCode.xFF_NOT_DEFINED.code,
            CardStatusCode.xFF_NOT_DEFINED.message))
    }

    /**
     * Posts the language choice for the flow that waits for it and marks the interaction as
     * complete.
     */
    override fun submitDetect(language: Language): Completable {
        return Completable.fromAction {
            interactionComplete = true
            eventBus.post(LanguageSelectedEvent(language))
        }
    }

    /**
     * Posts the account so awaitAccountSelection can continue; getAccountChoice also calls this
     * when only one account is possible.
     */
    override fun submitAuthorization(account: Account): Completable {
        return Completable.fromAction {
            interactionComplete = true
            eventBus.post(AccountSelectedEvent(account))
        }
    }

    /**
     * The chip branch is taken when the entry mode is contact or contactless EMV: any() is true if
     * either check holds. It evaluates hasCvmResult and discards the result, so it contributes no
     * CardEvents. The magstripe branch emits nothing either.
     */
    override fun streamSwipeResult(session: SessionContext, param: CardEntryResult): Observable<CardEvent> {
        val chip = Single.fromCallable { isContact() }
            .flatMap { isContact -> Single.just(isContact) }
            .concatWith(Single.fromCallable { isContactlessEmv() })
            .any { it }
            .filter { it }
            .map { param }
            .flatMapObservable { policy -> applyCvmPolicy(session, policy).ignoreElement().toObservable<CardEvent>() }
        val swipe = Single.fromCallable { isMagstripe() }
            .filter { it }
            .flatMapObservable { Observable.empty<CardEvent>() }
        return chip.concatWith(swipe)
            .compose { upstream -> withCancellation(upstream) }
    }

    /**
     * True only for a contact read of a DATA or CREDIT transaction. submitRead then skips the PAN,
     * DCC, cashback and PIN steps and goes straight to the short completeContact.
     */
    private fun isContactDataOrCredit(): Boolean {
        val mode = entryMode
        val type = transactionType
        return mode != null && mode == InterfaceType.CONTACT && type != null
            && (type == TransactionType2.DATA || transactionType == TransactionType2.CREDIT)
    }

    /**
     * Runs after detection, in this order: contact application selection, the cash-advance account
     * check, the usage-control read for contact when cashback is allowed, then the main path. The
     * main path reads the PAN; offers DCC, or cashback when DCC emits nothing; checks whether the
     * card is blocked; verifies the PIN on contact; and completes contact or contactless. Each
     * step gates itself on entry mode, so a contactless read runs only the steps that apply to it.
     */
    override fun submitRead(session: SessionContext, param: ReadParam): Observable<CardEvent> {
        val selection = selectApplication(session, param.params, param.regionalProcessor.processorSettings)
            .concatWith(Completable.fromCallable { checkCashAdvanceAccount() })
        val config = param.params
        val usageCheck = Single.fromCallable { isContact() }
            .filter { it }
            .map { isCashbackAllowed(config) }
            .filter { it }
            .flatMapObservable { checkUsageControl(session) }
            .flatMap { event -> Observable.just(event) }
        val flow = selection.concatWith(usageCheck)
            .concatWith(Single.fromCallable { isContactDataOrCredit() }.flatMapObservable { isDataOrCredit ->
                if (isDataOrCredit) {
                    return@flatMapObservable completeContact(session, param, true).toObservable()
                }
                readPan(session)
                    .concatWith(checkDcc(session, param.cashBackAllowed, param.params)
                        .switchIfEmpty(checkCashBack(session, param.cashBackAllowed, param.params)))
                    .concatWith(checkCardBlocked(session, param.regionalProcessor.processorSettings))
                    .concatWith(processContactPin(session, param.regionalProcessor.coreConfig, param.params, param.merchantEntitlements,
                        param.isPinDisabled, param.isForceOffline))
                    .concatWith(completeContact(session, param, false))
                    .concatWith(completeContactless(session, param))
            })
        return flow.compose { upstream -> handleEvents(session, upstream) }
            .compose { upstream -> withCancellation(upstream) }
    }

    /**
     * Reads the DF name (tag 84). When AidProfile knows the name, it refines cardType. A
     * pre-authorization (AUTH) is rejected with xB1 if the gateway cannot process this card type.
     * verifyResponse returns (blocked, code), and a blocked card fails with that code.
     * transactionType must already be set, which buildStartRequest does.
     */
    fun checkCardBlocked(session: SessionContext, rules: PaymentGateway): Observable<CardEvent> {
        // tag 84: dedicated file name
        return transactionService.selectAids(session, arrayOf(132))
            .map { tags -> tags.findByTag(132).value }
            .flatMapObservable { dfName ->
                val aid = AidProfile.valueOf(dfName)
                if (aid != null) {
                    cardType = if (aid.cardType != null) aid.cardType else cardType
                }
                if (transactionType == TransactionType2.AUTH) {
                    if (!rules.canProcess(cardType, transactionType!!)) {
                        return@flatMapObservable Observable.error<CardEvent>(ProcessingException(
                            CardStatusCode.xB1_PRE_NOT_SUPPORTED.code, CardStatusCode.xB1_PRE_NOT_SUPPORTED.message))
                    }
                }
                val result = rules.verifyResponse(dfName, transactionType!!)
                val blocked = result.component1()
                val code = result.component2()
                if (blocked) {
                    return@flatMapObservable Observable.error<CardEvent>(ProcessingException(code.code, code.message))
                }
                Observable.empty<CardEvent>()
            }
    }

    fun requestPin(session: SessionContext, account: Account?, param: DebitResult): Observable<CardEvent> {
        // Fetches the PIN-related crypto tags for the terminal state that the processor info
        // builds from the config. The result is paired with the account as AccountPinResult, and a
        // CancelEvent stops the wait.
        return contactlessService.fetchLegacyCryptoTags(session, param.processorInfo.buildTerminalState(param.params), false)
            .map<CardEvent> { pinResult -> AccountPinResult(account, pinResult) }
            .toObservable()
            .compose { upstream -> withCancellation(upstream) }
    }

    /**
     * Starts a new transaction. It resets the per-transaction state except the try counters,
     * fallbackRequired and tryAnotherInterface, so the retry and fallback logic carries across
     * detect attempts. transactionType is nulled first and set from param.type only at the end,
     * after the request has been built.
     */
    private fun buildStartRequest(param: DetectParam): CtlsSelectRequest {
        amount = 0L
        cashbackAmount = 0L
        transactionType = null
        selectedAid = null
        tlvTags = null
        candidates = null
        entryMode = null
        lastOutcome = null
        additionalCharges.clear()
        cardInfo = null
        billingInfo = null
        requestId = null
        cardType = CardType2.UNKNOWN
        interactionComplete = false
        dccInfo = null
        selectedAccount = null
        pinBypassed = false
        readerOptions = null
        cardNumber = null
        maskedTrack = null
        cachedOutcome = null
        tryLimit = maxTries
        // Builds the interface list. Example: supportedModes [CONTACTLESS, CONTACT] with tryCount
        // 1, tryLimit 3 and no fallback flags gives [CL_ANY, CL_TYPE_EMV, CONTACT]; with
        // fallbackRequired set it gives [CONTACT]. An empty supportedModes enables swipe, contact
        // and, under the same condition, contactless.
        val interfaces: MutableList<InterfaceType> = ArrayList()
        if (param.supportedModes.isNotEmpty()) {
            for (mode in param.supportedModes) {
                when (mode) {
                    SwipeMode.SWIPE -> interfaces.add(InterfaceType.MAGSTRIPE)
                    SwipeMode.CONTACTLESS -> {
                        if (tryCount < tryLimit && !fallbackRequired && !tryAnotherInterface) {
                            interfaces.add(InterfaceType.CL_ANY)
                            interfaces.add(InterfaceType.CL_TYPE_EMV)
                        }
                    }
                    SwipeMode.CONTACT -> interfaces.add(InterfaceType.CONTACT)
                    else -> {
                    }
                }
            }
        } else {
            interfaces.add(InterfaceType.MAGSTRIPE)
            if (tryCount < tryLimit && !fallbackRequired && !tryAnotherInterface) {
                interfaces.add(InterfaceType.CL_ANY)
                interfaces.add(InterfaceType.CL_TYPE_EMV)
            }
            interfaces.add(InterfaceType.CONTACT)
        }
        amount = param.amount
        readerOptions = ReaderOption.toBitmask(TerminalCvmPolicy(param, terminalConfig))
        // The kernel receives the absolute amount, so -500 is requested as 500, while the amount
        // field keeps the sign.
        val builder = CtlsSelectRequest.Builder(Math.abs(amount), toTransactionCategory(param.type),
            interfaces.toTypedArray())
        val reportKey = ConfigKeys.ConfigKey.PAYMENT_PLATFORM_REPORT_ENABLED.name
        // Only a value that parses to the integer 1 enables reporting: "1" and "01" do, a missing
        // key gives false, and non-numeric text throws NumberFormatException from toInt.
        val reportEnabled = if (param.params.containsKey(reportKey)) {
            param.params[reportKey]!!.toInt() == 1
        } else {
            false
        }
        val configured = builder.platformReportEnabled(reportEnabled)
            .forceOnline(cardTypeFilter(param.type))
            .setBreakMode(param.ctlsMode)
            .setCustomData(readerOptions)
        // GBF_BIN_ENABLED follows the same rule: enabled only when the value parses to the integer
        // 1.
        var gbfBinEnabled = false
        val gbfKey = ConfigKeys.ConfigKey.GBF_BIN_ENABLED.name
        if (param.params.containsKey(gbfKey)) {
            if (param.params[gbfKey]!!.toInt() == 1) {
                gbfBinEnabled = true
            }
        }
        val request = configured.gbfBinEnabled(gbfBinEnabled).build
        transactionType = param.type
        return request
    }

    /**
     * AIDs are compared by byte content. Only the first match is removed, no match leaves the list
     * unchanged, and candidates must not be null.
     */
    fun removeCandidate(aid: ByteArray) {
        val list = candidates!!
        val match = list.firstOrNull { Arrays.equals(it.aid, aid) }
        if (match != null) {
            candidates!!.remove(match)
        }
    }

    fun startTransactionAndPreprocessing(
        session: SessionContext,
        request: CtlsSelectRequest,
        config: RegionalProcessor,
        settings: Map<String, String>
    ): Observable<CardEvent> {
        // Clears the session, checks the status and runs KeyProvisionHandler, and only then
        // submits the request. The valid result is a N_A outcome carrying the pre-processing
        // result, whose tag-199 record applicationFilter turns into the ready modes.
        // End-application and try outcomes become ProcessingExceptions with getOutcomeCode's code;
        // anything else is a ConnectionException.
        return transactionService.clearSession(session)
            .andThen(contactlessService.getStatus(session).flatMapCompletable(KeyProvisionHandler(this, config, settings)))
            .andThen(transactionService.processOutcome(session, request))
            .flatMapObservable { outcome ->
                when (outcome.outcome) {
                    OutcomeStatus.N_A -> when (outcome.status) {
                        EcIndicator.EC_CTLSS_EVENT_GET_PRE_PROCESSING_RESULT -> {
                            val modes = applicationFilter(outcome.responseRecord.findByTag(199))
                            Logger.d(javaClass, "Available entry modes=$modes")
                            Observable.just<CardEvent>(ReadyModesEvent(modes))
                        }
                        else -> Observable.error<CardEvent>(ConnectionException(message = String.format(
                            "Invalid ExitCondition at startTransactionAndPreprocessing: %s", outcome.status)))
                    }
                    OutcomeStatus.END_APPLICATION, OutcomeStatus.TRY_AGAIN, OutcomeStatus.TRY_ANOTHER_INTERFACE -> {
                        val code = getOutcomeCode(outcome)
                        Observable.error<CardEvent>(ProcessingException(code.code, code.message))
                    }
                    else -> Observable.error<CardEvent>(ConnectionException(message = String.format(
                        "Invalid outcome at startTransactionAndPreprocessing stage: %s", outcome.outcome.toString())))
                }
            }
    }

    /**
     * Waits for the card and records the category and entry mode. Contactless EMV hands over to
     * the processContactless loop. A contact candidate list stores the candidates and reports
     * detection. A final outcome is accepted only for magstripe, and then supplies the swipe TLVs.
     * restarted is forwarded to processContactless.
     */
    fun detectCardInternal(
        session: SessionContext,
        request: CtlsSelectRequest,
        config: RegionalProcessor,
        settings: Map<String, String>,
        restarted: Boolean
    ): Observable<CardEvent> {
        return transactionService.readCard(session)
            .flatMapObservable { outcome ->
                transactionCategory = request.transactionType
                entryMode = outcome.interfaceType
                if (entryMode == InterfaceType.CL_TYPE_EMV) {
                    return@flatMapObservable processContactless(session, outcome, config, settings, restarted)
                }
                when (outcome.outcome) {
                    OutcomeStatus.N_A -> when (outcome.status) {
                        EcIndicator.EC_CNT_EVENT_GET_CANDIDATE_LIST -> {
                            candidates = ArrayList(outcome.applications)
                            Observable.just<CardEvent>(CardDetected(SwipeMode.CONTACT))
                                .concatWith(Observable.just(CardEvent(EventType.DETECT_COMPLETE)))
                        }
                        else -> Observable.error<CardEvent>(ConnectionException(message = String.format(
                            "Invalid ExitCondition at detectCardInternal: %s", outcome.status)))
                    }
                    // A contact read that ends with x22 counts as a failed insert. Example with
                    // tryLimit 3: the first two failures raise tryCount to 1 and 2 and give
                    // x13_TRY_AGAIN, and the third reaches 3 and returns x22 itself. For
                    // PAYMENT_REVERSAL the count is not raised, so while it is below the limit the
                    // result is x13.
                    OutcomeStatus.END_APPLICATION -> {
                        val code = getOutcomeCode(outcome)
                        if (CardStatusCode.x22_TRY_SWIPE_OR_OTHER_CARD.code == code.code
                            && (outcome.errorInfo?.paymentMode == PaymentMode.CONTACT || outcome.interfaceType == InterfaceType.CONTACT)) {
                            if (transactionType != TransactionType2.PAYMENT_REVERSAL) {
                                tryCount = tryCount + 1
                            }
                            if (tryCount < tryLimit) {
                                val tryAgain = CardStatusCode.x13_TRY_AGAIN
                                return@flatMapObservable Observable.error<CardEvent>(
                                    ProcessingException(tryAgain.code, tryAgain.message))
                            }
                            return@flatMapObservable Observable.error<CardEvent>(ProcessingException(code.code, code.message))
                        }
                        Observable.error<CardEvent>(ProcessingException(code.code, code.message))
                    }
                    OutcomeStatus.TRY_AGAIN, OutcomeStatus.TRY_ANOTHER_INTERFACE, OutcomeStatus.SELECT_NEXT -> {
                        val code = getOutcomeCode(outcome)
                        Observable.error<CardEvent>(ProcessingException(code.code, code.message))
                    }
                    OutcomeStatus.APPROVED, OutcomeStatus.DECLINED, OutcomeStatus.ONLINE_REQUEST -> {
                        // An approved, declined or online outcome is valid at detection only when
                        // it comes from magstripe. Its response record becomes tlvTags for
                        // validateSwipe, checkBinWhitelist and isPinEntryAvailable.
                        if (outcome.errorInfo?.paymentMode != PaymentMode.MAG_STRIPE && outcome.interfaceType != InterfaceType.MAGSTRIPE) {
                            return@flatMapObservable Observable.error<CardEvent>(ConnectionException(message = String.format(
                                "Invalid outcome at detectCardInternal stage: %s", outcome.outcome.toString())))
                        }
                        entryMode = InterfaceType.MAGSTRIPE
                        tlvTags = outcome.responseRecord
                        Observable.just<CardEvent>(CardDetected(SwipeMode.SWIPE))
                    }
                    else -> Observable.error<CardEvent>(ConnectionException(message = String.format(
                        "Invalid outcome at detectCardInternal stage: %s", outcome.outcome.toString())))
                }
            }
            .doOnNext { event ->
                if (event is CardDetected) {
                    // Any detection clears tryAnotherInterface. Only chip or contactless detection
                    // resets the try counters and fallbackRequired, so a swipe keeps them for
                    // validateSwipe to decide whether a chip-card swipe is an allowed fallback.
                    tryAnotherInterface = false
                    if (SwipeMode.SWIPE != event.swipeMode) {
                        tryCount = 0
                        retryCount = 0
                        setFallbackRequired(false)
                    }
                }
            }
    }

    /**
     * Runs only for contact or contactless EMV. When no candidates are stored yet,
     * buildApplicationChoice returns null, the Maybe is empty and no event is emitted.
     */
    fun filterApplications(config: Map<String, String>, rules: PaymentGateway): Observable<CardEvent> {
        return Single.fromCallable { isContact() }
            .concatWith(Single.fromCallable { isContactlessEmv() })
            .any { it }
            .filter { it }
            .flatMapObservable {
                Maybe.fromCallable<CardEvent> { buildApplicationChoice(rules, config) }.toObservable()
            }
    }

    /**
     * Converts the templates into AidCandidates and lets the gateway filter them by entry mode,
     * config and transaction type. Both an empty input list and an empty filtered list fail with
     * x1C for CL_TYPE_EMV and xA0 otherwise. The stored candidates are then rebuilt from the
     * filtered candidates' TLVs, so later AID matching in awaitSelectedApplication sees only the
     * allowed applications.
     */
    private fun buildApplicationChoice(rules: PaymentGateway, config: Map<String, String>): SelectAppEvent? {
        val aids: MutableList<AidCandidate> = ArrayList()
        if (getCandidates() == null) {
            return null
        }
        if (getCandidates()!!.size == 0) {
            if (getEntryMode() == InterfaceType.CL_TYPE_EMV) {
                throw ProcessingException(CardStatusCode.x1C_ERROR_USE_OTHER_CARD.code,
                    CardStatusCode.x1C_ERROR_USE_OTHER_CARD.message)
            }
            throw ProcessingException(CardStatusCode.xA0_CHIP_NOT_ALLOWED.code,
                CardStatusCode.xA0_CHIP_NOT_ALLOWED.message)
        }
        for (template in getCandidates()!!) {
            val candidate = AidCandidate(template.label, template.aid, template.isFlagSet)
            candidate.setPriority(template.priority)
            candidate.setPreferredName(template.preferredName)
            candidate.setTemplate(template.template.encoded)
            aids.add(candidate)
        }
        val mode = if (getEntryMode() == InterfaceType.CONTACT) SwipeMode.CONTACT else SwipeMode.CONTACTLESS
        val filtered = rules.findAvailableCards(aids, mode, config, getTransactionType()!!)!! as MutableList<AidCandidate>
        if (filtered.size == 0) {
            if (getEntryMode() == InterfaceType.CL_TYPE_EMV) {
                throw ProcessingException(CardStatusCode.x1C_ERROR_USE_OTHER_CARD.code,
                    CardStatusCode.x1C_ERROR_USE_OTHER_CARD.message)
            }
            throw ProcessingException(CardStatusCode.xA0_CHIP_NOT_ALLOWED.code,
                CardStatusCode.xA0_CHIP_NOT_ALLOWED.message)
        }
        val templates: MutableList<ApplicationTemplate> = ArrayList()
        for (candidate in filtered) {
            templates.add(ApplicationTemplate(Tlv.parse(candidate.tlv)))
        }
        replaceCandidates(templates)
        var confirmationNeeded = false
        // For CL_TYPE_EMV no confirmation is asked. Otherwise, two or more applications require a
        // choice, and a single one requires confirmation only if its flag is set. Example: contact
        // with one unflagged application gives false.
        if (getEntryMode() != InterfaceType.CL_TYPE_EMV) {
            if (getCandidates()!!.size == 1) {
                if (getCandidates()!![0].isFlagSet) {
                    confirmationNeeded = true
                }
            } else {
                confirmationNeeded = true
            }
        }
        return SelectAppEvent(filtered, confirmationNeeded)
    }

    /**
     * Needs track TLVs from a swipe. A service code starting with "2" or "6" is refused with
     * x0B_INSERT_CARD while tries remain and no fallback is flagged. Once tryCount reaches
     * tryLimit or fallbackRequired is set, the swipe is accepted, serviceCode becomes "80" and the
     * counters reset. Example: code "201" with tryCount 0 and limit 3 gives insert card; with
     * tryCount 3 it passes. RuntimeExceptions raised while the data is parsed are reported as
     * x06_CARD_ERROR.
     */
    private fun validateSwipe(param: DebitResult): Any? {
        if (tlvTags == null) {
            throw InvalidParameterException("Empty Track data from kernel")
        }
        try {
            val code = parseServiceCode()
            trackServiceCode = code
            if (code != null && code.length > 0) {
                if (tryCount < tryLimit && !fallbackRequired
                    && (code.startsWith(swipeServiceCodePrefix) || code.startsWith(chipServiceCodePrefix))) {
                    val insertCard = CardStatusCode.x0B_INSERT_CARD
                    throw ProcessingException(insertCard.code, insertCard.message)
                }
                if (tryCount >= tryLimit || fallbackRequired) {
                    serviceCode = "80"
                    tryCount = 0
                    fallbackRequired = false
                }
            }
            checkCardType(param)
            return null
        } catch (e: RuntimeException) {
            Logger.e(this, "Exception occurred while parsing the card data %s", e.message)
            val cardError = CardStatusCode.x06_CARD_ERROR
            throw ProcessingException(cardError.code, cardError.message)
        }
    }

    /**
     * Takes three characters, skipping the four that follow the separator. For track 1 the
     * separator is the last '^'; for track 2 it is the first '='. Example: track 2
     * "4000001234567899=2512201..." gives "201". Text too short for the substring leaves the code
     * null. The track 2 branch also sets cardType from its first six characters.
     */
    private fun parseServiceCode(): String? {
        val track1 = tlvTags!!.findNth(24353, 1)
        val track2 = tlvTags!!.findNth(24354, 1)
        var code: String? = null
        if (track1 != null) {
            val text = String(track1.value, Charsets.UTF_8)
            if (text.length > 0) {
                var index = text.lastIndexOf("^")
                if (index != -1) {
                    val start = index + 5
                    index += 8
                    try {
                        code = text.substring(start, index)
                    } catch (e: IndexOutOfBoundsException) {
                        Logger.d(this, "Couldn't parse service code from masked track1 data=%s", text)
                        code = null
                    }
                }
            }
        }
        if (code == null && track2 != null) {
            val text = String(track2.value, Charsets.UTF_8)
            val bin = text.substring(0, 6)
            cardType = CardUtils.getCardType(bin)
            if (text.length > 0) {
                var index = text.indexOf("=")
                if (index != -1) {
                    val start = index + 5
                    index += 8
                    try {
                        code = text.substring(start, index)
                    } catch (e: IndexOutOfBoundsException) {
                        Logger.d(this, "Couldn't parse service code from masked track2 data=%s", text)
                    }
                }
            }
        }
        return code
    }

    /**
     * Sets cardType only while it is still UNKNOWN. It tries track 1 first: the text before the
     * first '^', with leading non-digits skipped, so "B400000123..." yields BIN "400000". Then it
     * tries the first six characters of track 2. A read with only track 1 is refused with xB6 when
     * the cancel option is "1" and debit is possible: the card is EBT, debit is not DISABLED, or a
     * cash-advance customer is set.
     */
    private fun checkCardType(param: DebitResult) {
        val track1 = tlvTags!!.findNth(24353, 1)
        val track2 = tlvTags!!.findNth(24354, 1)
        if (cardType == CardType2.UNKNOWN && track1 != null) {
            val text = String(track1.value, Charsets.UTF_8)
            val pan = text.substring(0, text.indexOf("^"))
            var index = 0
            while (!Character.isDigit(pan[index])) {
                index++
            }
            val digits = pan.substring(index)
            if (digits.length >= 6) {
                cardType = CardUtils.getCardType(digits.substring(0, 6))
            }
        }
        if (cardType == CardType2.UNKNOWN && track2 != null) {
            val text = String(track2.value, Charsets.UTF_8)
            if (text.length >= 6) {
                cardType = CardUtils.getCardType(text.substring(0, 6))
            }
        }
        if (track1 != null && track2 == null) {
            val cancelEnabled = enabledFlag ==
                param.params[ConfigKeys.ConfigKey.CANCEL_TRANSACTION_WHEN_SINGLE_TRACK_WITH_EBT_DEBIT.name]
            val debitPossible = !(cardType != CardType2.EBT && param.debitMode == EnablementMode.DISABLED
                && param.cashAdvanceCustomer == null)
            if (cancelEnabled && debitPossible) {
                val trackMissing = CardStatusCode.xB6_MSR_TRACK2_MISSING
                throw ProcessingException(trackMissing.code, trackMissing.message)
            }
        }
    }

    /**
     * PIN entry counts as available when the tag is absent or its first byte is nonzero. Only an
     * explicit 0 byte disables it.
     */
    fun isPinEntryAvailable(): Boolean {
        val pinEntryTag = tlvTags!!.findNth(14666808, 1)
        return pinEntryTag == null || pinEntryTag.value[0] != 0.toByte()
    }

    fun checkDcc(session: SessionContext, pinAvailable: Boolean, config: Map<String, String>): Observable<CardEvent> {
        // 5F2A transaction currency, 9F42 application currency, 9F1A terminal country, 5F28 issuer country
        return transactionService.selectAids(session, arrayOf(24362, 40770, 40730, 24360))
            .flatMapObservable { tags ->
                val transactionCurrency = tags.findByTag(24362)
                val applicationCurrency = tags.findByTag(40770)
                val terminalCountry = tags.findByTag(40730)
                val issuerCountry = tags.findByTag(24360)
                // DCC is offered when all of these hold: DCC is allowed for the entry mode; the
                // transaction and application currencies differ or either is missing; either both
                // currencies are present or the terminal and issuer countries differ or one is
                // missing; a card number or masked track exists; the transaction is not an
                // inquiry; and a present card number is all digits. Example: both currencies
                // present and different passes the currency and country checks whatever the
                // countries are.
                if (isDccAllowed(config)
                    && (transactionCurrency == null || applicationCurrency == null
                        || !Arrays.equals(transactionCurrency.value, applicationCurrency.value))
                    && (transactionCurrency != null && applicationCurrency != null || terminalCountry == null
                        || issuerCountry == null || !Arrays.equals(terminalCountry.value, issuerCountry.value))
                    && (getCardNumber() != null || getMaskedTrack() != null)
                    && getTransactionCategory() != TransactionCategory.TT_INQUIRY
                    && (getCardNumber() == null || isNumeric(getCardNumber()))) {
                    var currency: Int? = null
                    val currencyBytes = applicationCurrency?.value
                    if (currencyBytes != null) {
                        // The application currency bytes are converted with
                        // BaseConverter.fromBytes in base 10. Without that tag the request carries
                        // a null currency.
                        currency = BaseConverter.fromBytes(currencyBytes, 10).toInt()
                    }
                    // The wait emits nothing. The merged stream therefore shows RequestDccEvent
                    // and stays open until submitDcc posts DccSelectedEvent, or fails with
                    // x99_TIMEOUT after 30 seconds.
                    val waitForDcc = eventBus.observe().ofType(DccSelectedEvent::class.java).take(1L)
                        .timeout(30L, TimeUnit.SECONDS, Observable.error<DccSelectedEvent>(ProcessingException(
                            CardStatusCode.x99_TIMEOUT.code, CardStatusCode.x99_TIMEOUT.message)))
                        .filter { true }
                        .flatMap { Observable.empty<CardEvent>() }
                    val number = if (getCardNumber() != null) getCardNumber() else getMaskedTrack()
                    return@flatMapObservable Observable.merge(waitForDcc,
                        Observable.just<CardEvent>(RequestDccEvent(currency, number!!, 0L)))
                }
                Observable.empty<CardEvent>()
            }
    }

    /**
     * A cash advance whose selected AID maps to a debit profile is refused with xA0. Other
     * transaction types, or no selection, pass.
     */
    private fun checkCashAdvanceAccount(): Any? {
        if (transactionType == TransactionType2.CASH_ADVANCE) {
            val aid = selectedAid
            if (aid != null) {
                if (AidProfile.valueOf(aid.aid).isDebit) {
                    throw ProcessingException(CardStatusCode.xA0_CHIP_NOT_ALLOWED.code,
                        CardStatusCode.xA0_CHIP_NOT_ALLOWED.message)
                }
            }
        }
        return null
    }

    fun checkCashBack(session: SessionContext, pinAvailable: Boolean, config: Map<String, String>): Observable<CardEvent> {
        // Cashback is considered only when the flag passed in is true and the entry is contact or
        // magstripe; submitRead passes param.cashBackAllowed here. Customer-only devices and
        // configs that forbid cashback skip it. Magstripe prompts every time, while chip prompts
        // only for AIDs listed as enforced; other chip AIDs go to checkUsageControl.
        return Single.fromCallable { pinAvailable && (entryMode == InterfaceType.CONTACT || entryMode == InterfaceType.MAGSTRIPE) }
            .filter { it }
            .flatMapObservable {
                if (!DeviceChecks.isFeatureSupported(context, DeviceFeature.CUSTOMER_ONLY) && isCashbackAllowed(config)) {
                    if (getEntryMode() == InterfaceType.MAGSTRIPE) {
                        // The prompt stays open until voidPayment posts CashBackSelectedEvent, or
                        // fails with x99_TIMEOUT after 30 seconds. ignoreElements keeps the
                        // selection event itself out of the CardEvent stream.
                        return@flatMapObservable Observable.just<CardEvent>(CardEvent(EventType.SELECT_CASHBACK))
                            .mergeWith(eventBus.observe().ofType(CashBackSelectedEvent::class.java).take(1L)
                                .timeout(30L, TimeUnit.SECONDS, Observable.error<CashBackSelectedEvent>(ProcessingException(
                                    CardStatusCode.x99_TIMEOUT.code, CardStatusCode.x99_TIMEOUT.message)))
                                .ignoreElements())
                    }
                    if (isCashbackEnforced(config)) {
                        return@flatMapObservable Observable.just<CardEvent>(CardEvent(EventType.SELECT_CASHBACK))
                            .mergeWith(eventBus.observe().ofType(CashBackSelectedEvent::class.java).take(1L)
                                .timeout(30L, TimeUnit.SECONDS, Observable.error<CashBackSelectedEvent>(ProcessingException(
                                    CardStatusCode.x99_TIMEOUT.code, CardStatusCode.x99_TIMEOUT.message)))
                                .ignoreElements())
                    }
                    return@flatMapObservable checkUsageControl(session)
                }
                Observable.empty<CardEvent>()
            }
    }

    /**
     * For contact reads, emits the application choice and then hands the result to ReadCardLambda
     * with the three statuses it accepts. The pair repeats while repeatSelection is true. Because
     * fromCallable is resubscribed on each repeat, the isContact check is made again every round.
     */
    private fun selectApplication(
        session: SessionContext,
        config: Map<String, String>,
        rules: PaymentGateway
    ): Observable<CardEvent> {
        val repeatSelection = AtomicBoolean(false)
        return Single.fromCallable { isContact() }
            .filter { it }
            .flatMapObservable { filterApplications(config, rules) }
            .concatWith(Single.fromCallable { isContact() }.filter { it }.flatMapObservable(ReadCardLambda(repeatSelection, this, session,
                arrayOf(EcIndicator.EC_CNT_EVENT_GET_CANDIDATE_LIST, EcIndicator.EC_CNT_EVENT_GET_FINAL_SELECT_FCI,
                    EcIndicator.EC_CNT_EVENT_APP_DATA_AVAILABLE), config, rules)))
            .repeatUntil { !repeatSelection.get() }
    }

    private fun isContact(): Boolean {
        val mode = entryMode
        return mode != null && mode == InterfaceType.CONTACT
    }

    private fun isContactlessEmv(): Boolean {
        val mode = entryMode
        return mode != null && mode == InterfaceType.CL_TYPE_EMV
    }

    private fun isMagstripe(): Boolean {
        val mode = entryMode
        return mode != null && mode == InterfaceType.MAGSTRIPE
    }

    fun awaitSelectedApplication(): Single<ApplicationTemplate> {
        // Takes the first of a posted AppSelectedEvent or an already-set selectedAid; a null
        // selectedAid is an empty Maybe. It fails with x99_TIMEOUT after 30 seconds. The AID is
        // then matched by bytes against the current candidates, and a selection not among them
        // fails with InvalidParameterException.
        return eventBus.observe().ofType(AppSelectedEvent::class.java)
            .map { event -> event.application }
            .mergeWith(Maybe.fromCallable<AidCandidate> { selectedAid })
            .take(1L)
            .timeout(30L, TimeUnit.SECONDS, Observable.error<AidCandidate>(ProcessingException(
                CardStatusCode.x99_TIMEOUT.code, CardStatusCode.x99_TIMEOUT.message)))
            .singleElement()
            .flatMapSingle { aid ->
                for (template in getCandidates()!!) {
                    if (Arrays.equals(template.aid, aid!!.aid)) {
                        return@flatMapSingle Single.just(template)
                    }
                }
                Single.error<ApplicationTemplate>(InvalidParameterException("Selected AID not found in Kernel"))
            }
    }

    fun processPin(
        session: SessionContext,
        policy: PaymentPolicy,
        config: Map<String, String>,
        bypassPin: Boolean
    ): Observable<CardEvent> {
        // defer creates a fresh PIN state for each subscription, so every run starts at
        // PROCESS_PIN_NA with both flags false. In each round ProcessPinLambda produces a result
        // and VerifyCardholderLambda emits events and decides through repeatPin whether to go
        // again. ofType keeps only CardEvents downstream.
        return Observable.defer {
            val pinResult = AtomicReference(PinProcessResult.PROCESS_PIN_NA)
            val repeatPin = AtomicBoolean(false)
            val pinPrompted = AtomicBoolean(false)
            Single.fromCallable { pinResult.get() }
                .flatMap(ProcessPinLambda(this, session))
                .flatMapObservable(VerifyCardholderLambda(repeatPin, pinResult, bypassPin, this, policy, pinPrompted, config))
                .ofType(CardEvent::class.java)
                .repeatUntil { !repeatPin.get() }
        }
    }

    /**
     * Returns the terminal capabilities with a new second byte, or null to leave them unchanged.
     * Priority: a disabled PIN clears bits with 0x2f, then a two-character CVM_MASK replaces the
     * byte, then the per-AID or Visa mask. Example with PIN disabled and byte 0xF8: 0xF8 and 0x2F
     * gives 0x28.
     */
    private fun computeCvmOverride(
        config: Map<String, String>,
        terminalCapabilities: ByteArray,
        cvmRules: List<Merchant.SupportedTender>?,
        pinDisabled: Boolean
    ): Pair<ByteArray, Byte>? {
        var result: Pair<ByteArray, Byte>? = null
        if (transactionCategory == TransactionCategory.TT_WITH_CASHBACK) {
            val aidHex = TransactionBuilder.toHex(selectedAid!!.aid)
            // Cashback looks up AID_1 to AID_20. The part of the entry before '^', upper-cased,
            // must prefix the selected AID's hex, and the paired mask must be exactly two hex
            // characters. Example: AID_2 "A00000^x" and AID_CASHBACK_CVM_MASK_2 "60" give byte
            // 0x60, which replaces the byte rather than being ANDed with it.
            for (index in 1..maxAidIndex) {
                val aidEntry = config[String.format(aidKeyFormat, index)]
                if (aidEntry != null && aidEntry.length != 0 && aidEntry.contains("^")) {
                    val prefix = aidEntry.substring(0, aidEntry.indexOf('^')).uppercase(Locale.getDefault())
                    if (aidHex.startsWith(prefix)) {
                        val mask = config[String.format(aidCashbackCvmMaskKeyFormat, index)]
                        if (mask != null && mask.length != 0 && mask.length == 2) {
                            result = Pair(terminalCapabilities, TransactionBuilder.fromHex(mask)[0])
                            break
                        }
                    }
                }
            }
            if (result == null) {
                // With no per-AID mask, cashback falls back to the Visa mask, just as AUTH and
                // SALE do. Other transaction types start with no override.
                result = applyVisaCaidMask(terminalCapabilities, config, cvmRules, result)
            }
        } else if (transactionType == TransactionType2.AUTH || transactionType == TransactionType2.SALE) {
            result = applyVisaCaidMask(terminalCapabilities, config, cvmRules, result)
        }
        val cvmMask = config[ConfigKeys.ConfigKey.CVM_MASK.name]
        if (pinDisabled) {
            val disabled = if (result == null) {
                Pair(terminalCapabilities, (terminalCapabilities[1].toInt() and 0x2f).toByte())
            } else {
                Pair(terminalCapabilities, (result.second.toInt() and 0x2f).toByte())
            }
            Logger.d(this, "Pin disabled, updating terminal capabilities cvm mask to %s",
                TransactionBuilder.toHex(byteArrayOf(disabled.second)))
            return disabled
        }
        if (cvmMask != null && cvmMask.length == 2) {
            return Pair(terminalCapabilities, TransactionBuilder.fromHex(cvmMask)[0])
        }
        return result
    }

    private fun applyVisaCaidMask(
        terminalCapabilities: ByteArray,
        config: Map<String, String>,
        cvmRules: List<Merchant.SupportedTender>?,
        current: Pair<ByteArray, Byte>?
    ): Pair<ByteArray, Byte>? {
        val aidHex = TransactionBuilder.toHex(selectedAid!!.aid)
        if (cvmRules != null) {
            val iterator = cvmRules.iterator()
            if (iterator.hasNext()) {
                iterator.next()
                throw NullPointerException()
            }
        }
        // The mask applies only when the Visa CAID option is "1" and the selected AID equals the
        // Visa common-debit AID exactly.
        val mask: Byte? = if (enabledFlag == config[ConfigKeys.ConfigKey.VISA_CAID_PIN_MASK_ENABLED.name]
            && AidProfile.VISA_COMMON_DEBIT_AID.hexValue == aidHex) {
            TransactionBuilder.fromHex("BF")[0]
        } else {
            null
        }
        if (mask != null) {
            val original = terminalCapabilities[1]
            // The mask is ANDed with the current byte and with any earlier override. Example: byte
            // 0xF8 gives 0xF8 and 0xBF = 0xB8, a change, so the pair is returned. If the result
            // equals the original byte, null is returned because nothing would change.
            var updated = (mask.toInt() and original.toInt()).toByte()
            if (current != null) {
                updated = (updated.toInt() and current.second.toInt()).toByte()
            }
            if (updated == terminalCapabilities[1]) {
                return null
            }
            return Pair(terminalCapabilities, updated)
        }
        return current
    }

    /**
     * Writes a copy of the capabilities with byte 1 replaced, then emits the original array, so a
     * caller can keep it and put it back with restoreTerminalCapabilities.
     */
    fun writeTerminalCapabilities(session: SessionContext, terminalCapabilities: ByteArray, cvm: Byte): Maybe<ByteArray> {
        return Single.fromCallable { withCvmByte(terminalCapabilities, cvm) }
            .flatMap { updated ->
                // 9F33 terminal capabilities
                transactionService.setData(session, Tlv(40755, updated))
                    .andThen(Single.just(terminalCapabilities))
            }
            .toMaybe()
    }

    private fun withCvmByte(terminalCapabilities: ByteArray, cvm: Byte): ByteArray {
        // Cloning leaves the caller's array unchanged, which keeps the original value available
        // for restoring.
        val updated = terminalCapabilities.clone()
        updated[1] = cvm
        return updated
    }

    fun applyCvmMask(
        session: SessionContext,
        config: Map<String, String>,
        cvmRules: List<Merchant.SupportedTender>?,
        pinDisabled: Boolean
    ): Maybe<ByteArray> {
        // Reads the current capabilities (tag 40755) and computes the override. When there is
        // none, the Maybe is empty, nothing is written and nothing is emitted. Otherwise it writes
        // the new byte and emits the original capabilities.
        return transactionService.selectAids(session, arrayOf(40755))
            .map { tags -> tags.findByTag(40755).value }
            .flatMapMaybe { terminalCapabilities -> cvmOverride(terminalCapabilities, config, cvmRules, pinDisabled) }
            .flatMap { pair -> writeTerminalCapabilities(session, pair.first, pair.second) }
    }

    private fun cvmOverride(
        terminalCapabilities: ByteArray,
        config: Map<String, String>,
        cvmRules: List<Merchant.SupportedTender>?,
        pinDisabled: Boolean
    ): Maybe<Pair<ByteArray, Byte>> {
        // fromCallable turns a null result into an empty Maybe, which is what lets applyCvmMask
        // skip the write.
        return Maybe.fromCallable<Pair<ByteArray, Byte>> {
            computeCvmOverride(config, terminalCapabilities, cvmRules, pinDisabled)
        }
    }

    /**
     * ORs bits into one byte of a copy. The log line reads four bytes, so the input must have at
     * least four. Example: byte 1 equal to 0x20 with bits 64 (0x40) becomes 0x60.
     */
    private fun withTtqBits(ttq: ByteArray, index: Int, bits: Byte): ByteArray {
        Logger.d(this, "SCA: Original TTQ is %02X %02X %02X %02X", ttq[0], ttq[1], ttq[2], ttq[3])
        val updated = ttq.clone()
        updated[index] = (updated[index].toInt() or bits.toInt()).toByte()
        return updated
    }

    fun overrideVisaTtq(session: SessionContext, outcome: TransactionResult2): Completable {
        // 9F06 application identifier
        val aid = AidUtils.toHex(outcome.responseRecord.findByTag(40710).value)
        // Only the first 10 hex characters of the Visa profile are compared, so every AID sharing
        // that prefix gets bits 64 set in byte 1 of the qualifiers. Other AIDs complete without a
        // write.
        val visaPrefix = AidProfile.VISA_CREDIT_OR_DEBIT.hexValue.substring(0, 10)
        Logger.d(this, "SCA: AID is %s", aid)
        if (aid.startsWith(visaPrefix)) {
            Logger.d(this, "SCA: VISA, overriding TTQ")
            // 9F66 terminal transaction qualifiers
            return transactionService.selectAids(session, arrayOf(40806))
                .map { tags -> tags.findByTag(40806).value }
                .flatMapCompletable { ttq -> overrideTtq(session, ttq, 1, 64.toByte()) }
        }
        Logger.d(this, "SCA: Not VISA, not overriding TTQ")
        return Completable.complete()
    }

    fun restoreTerminalCapabilities(session: SessionContext, saved: AtomicReference<ByteArray>): Completable {
        // An empty reference gives an empty Maybe, so the call completes without writing anything.
        return Maybe.fromCallable<ByteArray> { saved.get() }
            .flatMapCompletable { terminalCapabilities ->
                transactionService.setData(session, Tlv(40755, terminalCapabilities))
            }
    }

    fun processContactPin(
        session: SessionContext,
        policy: PaymentPolicy,
        config: Map<String, String>,
        cvmRules: List<Merchant.SupportedTender>?,
        pinDisabled: Boolean,
        bypassPin: Boolean
    ): Observable<CardEvent> {
        // defer gives each run its own holder for saved capabilities, shared with PinVerifyLambda.
        // The step runs only for contact reads.
        return Observable.defer {
            val savedCapabilities = AtomicReference<ByteArray>()
            Single.fromCallable { isContact() }
                .filter { it }
                .flatMapObservable(PinVerifyLambda(this, session, config, cvmRules, pinDisabled, policy, bypassPin, savedCapabilities))
        }
    }

    /**
     * Forces a bypass for China UnionPay cards on adjustments and reversals. Otherwise the input
     * is returned unchanged. Example: bypass false, CHINA_UNION_PAY and PAYMENT_REVERSAL gives
     * true.
     */
    fun shouldBypassPin(bypass: Boolean): Boolean {
        return if (!bypass && cardType == CardType2.CHINA_UNION_PAY
            && (transactionType == TransactionType2.PAYMENT_ADJUSTMENT || transactionType == TransactionType2.PAYMENT_REVERSAL)) {
            true
        } else {
            bypass
        }
    }

    fun completeContact(session: SessionContext, param: ReadParam, shortFlow: Boolean): Maybe<CardEvent> {
        return Single.fromCallable { isContact() }
            .filter { it }
            .flatMap {
                // Runs only for contact. TagDefaultsProvider is built from the state at this
                // moment, meaning the transaction type, selected AID and entry mode, and that
                // state decides which default tag goes into the online request. Outcomes other
                // than ONLINE_REQUEST emit nothing.
                transactionService.processTransaction(session, null, shortFlow)
                    .flatMapMaybe { outcome ->
                        // The kernel asking to go online hands on the card's data for authorization.
                        if (outcome.outcome != OutcomeStatus.ONLINE_REQUEST) Maybe.empty<CardEvent>()
                        else Maybe.just<CardEvent>(OnlineResult(TransactionBuilder.buildRequest(CardData.EntryKind.EMV, outcome.responseRecord,
                            TagDefaultsProvider(param.params, transactionType, selectedAid, entryMode), false, cardType), OnlineResult.PowerMode.N_A))
                    }
            }
    }

    fun completeContactless(session: SessionContext, param: ReadParam): Observable<CardEvent> {
        return Single.fromCallable { isContactlessEmv() }
            .filter { it }
            .flatMapObservable {
                // Runs only for contactless EMV. It uses the cached outcome or a new transaction,
                // applies the Visa qualifier change, and drops the outcome, so no events reach the
                // caller.
                getCurrentOutcome(session)
                    .flatMapObservable { outcome -> overrideVisaTtq(session, outcome).andThen(Observable.just(outcome)) }
                    .flatMap { Observable.empty<CardEvent>() }
            }
    }

    override fun submitDcc(session: SessionContext, param: DccParam): Completable {
        // When dccApplied is null, the Maybe is empty: DccSelectedEvent(0) is posted and no
        // restart takes place. When DCC is applied on contact, the transaction restarts for the
        // foreign amount, with the currency's ISO numeric code as transaction count and its
        // fraction digits as slot index. On completion DccSelectedEvent(amount) releases
        // checkDcc's wait. An unknown currency code makes Currency.getInstance throw.
        return Single.fromCallable { param.dccInfo }
            .filter { info -> info.dccApplied != null }
            .doOnComplete {
                interactionComplete = true
                eventBus.post(DccSelectedEvent(0L))
            }
            .flatMapCompletable {
                interactionComplete = true
                dccInfo = param.dccInfo
                val info = getDccInfo()!!
                val dccApplied = info.dccApplied
                if (dccApplied) {
                    if (getEntryMode() == InterfaceType.CONTACT) {
                        val foreignAmount = getDccInfo()!!.foreignAmount
                        val category = toTransactionCategory(getTransactionType())
                        val builder = CtlsSelectRequest.Builder(foreignAmount, category, arrayOf(InterfaceType.CONTACT))
                        val request = builder
                            .setTransactionCount(ISO4217Currency.forCurrencyCode(getDccInfo()!!.foreignCurrencyCode).numericCode)
                            .setSlotIndex(Currency.getInstance(getDccInfo()!!.foreignCurrencyCode).defaultFractionDigits)
                            .forceOnline(getCardTypeFilter().invoke(getTransactionType()))
                            .setResetFlag(true)
                            .setCustomData(readerOptions)
                            .build
                        return@flatMapCompletable restartTransaction(session, request, param.params, param.regionalProcessor)
                    }
                    return@flatMapCompletable Completable.complete()
                }
                Completable.complete()
            }
            .doOnComplete { eventBus.post(DccSelectedEvent(amount)) }
    }

    override fun voidPayment(session: SessionContext, param: CashBackParam): Completable {
        // A cashback of 0 or less posts CashBackSelectedEvent(0) and skips the rest. Magstripe
        // only records the amount. Chip restarts a cashback transaction on contact with the total
        // and the cashback amount; example: amount 1000 with cashback 500 requests 1500 with 500
        // cashback. Completion posts the chosen cashback, which releases checkCashBack's wait.
        return Single.fromCallable { param.cashbackAmount }
            .filter { it > 0L }
            .doOnComplete {
                interactionComplete = true
                eventBus.post(CashBackSelectedEvent(0L))
            }
            .flatMapCompletable {
                if (getEntryMode() == InterfaceType.MAGSTRIPE) {
                    cashbackAmount = param.cashbackAmount
                    return@flatMapCompletable Completable.complete()
                }
                cashbackAmount = param.cashbackAmount
                interactionComplete = true
                val request = CtlsSelectRequest.Builder(getAmount() + param.cashbackAmount, TransactionCategory.TT_WITH_CASHBACK,
                    arrayOf(InterfaceType.CONTACT))
                    .setResetFlag(true)
                    .setAmount(param.cashbackAmount)
                    .setCustomData(readerOptions)
                    .build
                restartTransaction(session, request, param.params, param.regionalProcessor)
            }
            .doOnComplete { eventBus.post(CashBackSelectedEvent(param.cashbackAmount)) }
    }

    override fun cancelPayment(session: SessionContext): Completable {
        // The counters reset only after the kernel abort completes. If the abort fails, the
        // terminal reset and the CancelEvent do not happen, and the running flows stay alive.
        return transactionService.abort(session)
            .doOnComplete {
                tryCount = 0
                retryCount = 0
                fallbackRequired = false
                tryAnotherInterface = false
                interactionComplete = true
            }
            .concatWith(transactionService.resetTerminal(session))
            .doOnComplete { eventBus.post(CancelEvent()) }
    }

    /**
     * Contact always counts as having a CVM result. Contactless counts only if the last final
     * outcome carries error info whose transaction status is not N_A. Other modes give false.
     */
    private fun hasCvmResult(): Boolean {
        if (entryMode == InterfaceType.CONTACT) {
            return true
        }
        if (entryMode == InterfaceType.CL_TYPE_EMV) {
            val outcome = lastOutcome
            if (outcome != null && outcome.hasErrorInfo()) {
                return lastOutcome!!.errorInfo!!.transactionStatus != TransactionStatus.N_A
            }
        }
        return false
    }

    override fun streamCardRemoval(session: SessionContext): Observable<RemoveCardEvent> {
        // A failed status read is treated as no card present. When a card is present, the removal
        // prompt is emitted, then the flow waits for reportRemoveCard, with its errors swallowed.
        return transactionService.getStatus(session).onErrorReturnItem(false)
            .flatMapObservable { present ->
                if (present) {
                    return@flatMapObservable Observable.just(RemoveCardEvent(SwipeMode.CONTACT))
                        .concatWith(transactionService.reportRemoveCard(session).onErrorComplete())
                }
                Observable.empty<RemoveCardEvent>()
            }
    }

    /**
     * Changes only a 3-byte CVM results value, and returns the same Tlv it received. If PIN was
     * bypassed, the value is replaced with defaults. Otherwise, when the method bits (first byte
     * and 0x3f) are zero and cvmType is known, a method code is ORed in. Example: first byte 0x40
     * with ONLINE_PIN becomes 0x42. Types with no mapping add 0.
     */
    fun adjustCvmResults(tags: Tlv): Tlv {
        // 9F34 cardholder verification method results
        val cvmResults = tags.findByTag(40756)
        val replacement: Tlv? = if (cvmResults != null && cvmResults.valueLength == 3) {
            if (pinBypassed) {
                Tlv(40756, DefaultBytes.DEFAULT_BYTES)
            } else if (cvmType != null && (cvmResults.value[0].toInt() and 0x3f) == 0) {
                val method = when (cvmType) {
                    CvmType.ONLINE_PIN -> 2
                    CvmType.OBTAIN_SIGNATURE -> 30
                    CvmType.CONFIRMATION_CODE_VERIFIED, CvmType.NO_CVM -> 31
                    else -> 0
                }
                val value = cvmResults.value
                value[0] = (value[0].toInt() or method).toByte()
                Tlv(40756, value)
            } else {
                null
            }
        } else {
            null
        }
        if (replacement != null) {
            tags.removeChild(40756)
            tags.addChild(replacement)
        }
        return tags
    }

    /**
     * Merges the first CancelEvent, seen as a completion, with the materialized upstream. The
     * first terminal notification from either side disposes everything and terminates downstream.
     * A cancel therefore completes the flow instead of failing it, and a normal upstream
     * completion also drops the cancel listener.
     */
    private fun withCancellation(upstream: Observable<CardEvent>): ObservableSource<CardEvent> {
        return eventBus.observe().ofType(CancelEvent::class.java).take(1L)
            .flatMap { Observable.empty<CardEvent>() }
            .materialize()
            .mergeWith(upstream.materialize())
            .lift<CardEvent> { downstream ->
                object : Observer<Notification<CardEvent>> {
                    // The disposable of the merged subscription, also handed downstream. Disposing
                    // it stops both the cancel listener and the upstream.
                    private var upstreamDisposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        upstreamDisposable = d
                        downstream.onSubscribe(d)
                    }

                    override fun onNext(notification: Notification<CardEvent>) {
                        when {
                            // Upstream values are unwrapped and passed on. Once a side ends, the
                            // other side must be disposed, or the merge would keep waiting for it.
                            notification.isOnNext -> downstream.onNext(notification.value!!)
                            notification.isOnError -> {
                                upstreamDisposable?.dispose()
                                downstream.onError(notification.error!!)
                            }
                            else -> {
                                upstreamDisposable?.dispose()
                                downstream.onComplete()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        downstream.onError(e)
                    }

                    override fun onComplete() {
                        downstream.onComplete()
                    }
                }
            }
    }

    fun readPan(session: SessionContext): Observable<CardEvent> {
        // Reads the masked PAN from the transaction tags and, if the card type is still unknown,
        // takes the type from it. It emits CardPan and then holds the stream open until
        // submitBinInfo posts AuthorizationCompleteEvent. Without the tag it emits nothing.
        return transactionService.processTransaction(session)
            .flatMapObservable { tags ->
                val panTag = tags.findByTag(14666845)
                if (panTag != null) {
                    setMaskedTrack(String(panTag.value, Charsets.UTF_8))
                    val type = if (getCardType() == CardType2.UNKNOWN) {
                        CardUtils.getCardType(getMaskedTrack())
                    } else {
                        getCardType()
                    }
                    val waitForAuthorization = eventBus.observe().ofType(AuthorizationCompleteEvent::class.java).take(1L)
                        .ignoreElements().toObservable<CardEvent>()
                    return@flatMapObservable Observable.merge(waitForAuthorization,
                        Observable.just<CardEvent>(CardPan(getMaskedTrack()!!, type)))
                }
                Observable.empty<CardEvent>()
            }
    }

    override fun submitBinInfo(response: GlobalBinInfoParam): Completable {
        // Stores the response. When processBin is set, it keeps the charge by its type, the
        // billing and card info, the account (true means CREDIT), and a known card network.
        // AuthorizationCompleteEvent is posted in every case, which lets readPan complete.
        return Completable.fromAction {
            authorizationResponse = response
            if (response.processBin) {
                val details = response.globalBinProcessingInfo
                val charge = details.terminalMode
                if (charge != null) {
                    additionalCharges[charge.type] = charge
                }
                billingInfo = details.entryPoint
                cardInfo = details.processing
                if (details.enabled != null) {
                    val isCredit = details.enabled!!
                    selectedAccount = if (isCredit) Account.CREDIT else Account.DEBIT
                }
                if (details.globalBinInfo?.cardType != null) {
                    val type = CardRules.toCardNetwork(details.globalBinInfo!!.cardType)
                    if (type != CardType2.UNKNOWN) {
                        cardType = type
                    }
                }
            }
            interactionComplete = true
            eventBus.post(AuthorizationCompleteEvent())
        }
    }

    override fun resetSession(session: SessionContext): Completable {
        return transactionService.resetTerminal(session)
    }

    override fun confirmPayment(session: SessionContext, param: ConfirmParam): Completable {
        // Confirmation is not supported here; it fails with xFF_NOT_DEFINED.
        return Completable.error(ProcessingException(CardStatusCode.xFF_NOT_DEFINED.code,
            CardStatusCode.xFF_NOT_DEFINED.message))
    }

    private fun handleEvents(session: SessionContext, upstream: Observable<CardEvent>): ObservableSource<CardEvent> {
        // Each event goes through ContactSelectionLambda, and the streams it returns are merged
        // into the flow's output.
        return upstream.flatMap(ContactSelectionLambda(this, session))
    }

    fun monitorCardPresence(session: SessionContext): Completable {
        // Checks card presence about every 400 ms until interactionComplete turns true. A status
        // of false fails at once with x9F_CARD_REMOVED. The flag is checked after each delayed
        // round.
        return transactionService.getStatus(session).toObservable()
            .filter { it }
            .switchIfEmpty(Observable.error(ProcessingException(CardStatusCode.x9F_CARD_REMOVED.code,
                CardStatusCode.x9F_CARD_REMOVED.message)))
            .delay(400L, TimeUnit.MILLISECONDS)
            .repeatUntil { interactionComplete }
            .ignoreElements()
    }

    fun replaceCandidates(list: List<ApplicationTemplate>) {
        // The list becomes the processor's candidate list as it is given, not as a copy, so
        // removeCandidate later edits this same list.
        candidates = list as MutableList<ApplicationTemplate>
    }

    override fun submitSync(event: DccSelection): Completable {
        // Forwards the DCC selection to the event bus as it is given.
        return Completable.fromAction { eventBus.post(event) }
    }

    private fun checkBinWhitelist(param: DebitResult): CardEvent? {
        // Reads the two tags the code treats as track 1 and track 2 for the whitelist. If neither
        // exists, it returns null and submitDebit continues with the normal swipe checks. If tags
        // exist but both values are empty, the read fails with xB6_MSR_TRACK2_MISSING.
        val track1 = tlvTags!!.findNth(14666805, 1)
        val track2 = tlvTags!!.findNth(14666806, 1)
        var track2Text: String? = null
        if (track1 == null && track2 == null) {
            return null
        }
        val event = BinWhiteList()
        val track1Text: String?
        if (track1 != null) {
            track1Text = String(track1.value, Charsets.UTF_8)
        } else {
            Logger.d(this, "whiteListTrack1 is null")
            track1Text = null
        }
        event.bin = track1Text
        if (track2 != null) {
            track2Text = String(track2.value, Charsets.UTF_8)
        } else {
            Logger.d(this, "whiteListTrack2 is null")
        }
        event.binRange = track2Text
        if (event.bin.isNullOrEmpty()) {
            if (event.binRange.isNullOrEmpty()) {
                Logger.d(this, "binWhiteListHandlerEvent track1 & track2 is %s", event.bin)
                throw ProcessingException(CardStatusCode.xB6_MSR_TRACK2_MISSING.code,
                    CardStatusCode.xB6_MSR_TRACK2_MISSING.message)
            }
        }
        return event
    }

    internal fun awaitAccountSelection(session: SessionContext, param: DebitResult): Observable<CardEvent> {
        // Waits up to 30 seconds for the customer's account. It fails with x99_TIMEOUT when none
        // arrives, and otherwise passes the account to DebitCashAdvanceLambda.
        return eventBus.observe().ofType(AccountSelectedEvent::class.java).take(1L)
            .timeout(30L, TimeUnit.SECONDS, Observable.error<AccountSelectedEvent>(ProcessingException(
                CardStatusCode.x99_TIMEOUT.code, CardStatusCode.x99_TIMEOUT.message)))
            .firstElement()
            .map { event -> event.account }
            .flatMapObservable(DebitCashAdvanceLambda(this, session, param))
    }

    private fun processContactless(
        session: SessionContext,
        outcome: TransactionResult2,
        config: RegionalProcessor,
        settings: Map<String, String>,
        restarted: Boolean
    ): Observable<CardEvent> {
        // Each contactless detection gets new loop state. outcomeRef is seeded with the readCard
        // outcome, so the first pass handles it without a kernel call. The handler's flag keeps
        // the loop running, and cardDetectedSent ensures a single CardDetected across passes.
        val outcomeRef = AtomicReference(outcome)
        val repeatProcessing = AtomicBoolean(false)
        val cardDetectedSent = AtomicBoolean(false)
        val candidateRef = AtomicReference<ApplicationTemplate>()
        return Single.fromCallable { outcomeRef.get() != null }
            .flatMap(transactionStarter(outcomeRef, this, session, candidateRef))
            .flatMapObservable(contactlessResultHandler(repeatProcessing, this, cardDetectedSent, settings,
                config.processorSettings, true, session, candidateRef))
            .repeatUntil { !repeatProcessing.get() }
    }

    /**
     * Each entry mode has its own config key; both contactless kinds share the CL key. Example:
     * contact with DCC_ALLOWED_ICC "1" gives true. A null mode, or any other mode, gives false.
     */
    private fun isDccAllowed(config: Map<String, String>): Boolean {
        if (entryMode == InterfaceType.MAGSTRIPE) {
            return enabledFlag == config[ConfigKeys.ConfigKey.DCC_ALLOWED_MS.name]
        }
        if (entryMode != InterfaceType.CL_ANY && entryMode != InterfaceType.CL_TYPE_EMV) {
            if (entryMode == InterfaceType.CONTACT) {
                return enabledFlag == config[ConfigKeys.ConfigKey.DCC_ALLOWED_ICC.name]
            }
            return false
        }
        return enabledFlag == config[ConfigKeys.ConfigKey.DCC_ALLOWED_CL.name]
    }

    /**
     * A null text gives false, while an empty string gives true because the loop has nothing to
     * reject.
     */
    private fun isNumeric(text: String?): Boolean {
        if (text != null) {
            for (index in 0 until text.length) {
                if (!Character.isDigit(text[index])) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Magstripe needs MSR_CASHBACK_ALLOWED to be "1", compared case-insensitively. Chip allows
     * cashback unless the selected AID's hex equals one of the comma-separated entries in full,
     * case-insensitively, with no trimming. This path needs a selected AID.
     */
    private fun isCashbackAllowed(config: Map<String, String>): Boolean {
        if (entryMode == InterfaceType.MAGSTRIPE) {
            val allowed = config[ConfigKeys.ConfigKey.MSR_CASHBACK_ALLOWED.name]
            if (allowed == null || !allowed.equals("1", true)) {
                return false
            }
        } else {
            val blockedAids = config[ConfigKeys.ConfigKey.CASHBACK_NOT_ALLOWED_AIDS.name]
            val aidHex = TransactionBuilder.toHex(selectedAid!!.aid)
            if (blockedAids != null) {
                val aids = blockedAids.split(",").toTypedArray()
                for (aid in aids) {
                    if (aid.equals(aidHex, true)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Same matching as the blocked list: a whole, case-insensitive match against one of the
     * comma-separated entries. Example: "A0000001,A0000002" enforces only those two AIDs.
     */
    private fun isCashbackEnforced(config: Map<String, String>): Boolean {
        val enforcedAids = config[ConfigKeys.ConfigKey.ENFORCE_CASHBACK_AIDS.name]
        val aidHex = TransactionBuilder.toHex(selectedAid!!.aid)
        if (enforcedAids != null) {
            val aids = enforcedAids.split(",").toTypedArray()
            for (aid in aids) {
                if (aid.equals(aidHex, true)) {
                    return true
                }
            }
        }
        return false
    }

    private fun checkUsageControl(session: SessionContext): Observable<CardEvent> {
        // 9F07 application usage control, 9F1A terminal country, 5F28 issuer country
        return transactionService.selectAids(session, arrayOf(40711, 40730, 24360))
            .flatMapObservable { Observable.empty<CardEvent>() }
    }

    /**
     * CONTACT_TAGS_OVERRIDE holds '^'-separated entries of the form
     * "aidPrefix,categoryHex,tlvHex". An empty prefix or category matches any. All matching TLVs
     * are written in one setData call. The category is parsed as a signed byte, so "FF" throws. An
     * entry with fewer than three fields also throws.
     */
    internal fun overrideContactTags(session: SessionContext, config: Map<String, String>, outcome: TransactionResult2): Completable {
        val dfName = outcome.responseRecord.findByTag(132)
        val overrides = config[ConfigKeys.ConfigKey.CONTACT_TAGS_OVERRIDE.name]
        if (dfName != null && overrides != null) {
            if (overrides.length > 0) {
                val dfNameHex = AidUtils.toHex(dfName.value)
                val tags = Tlv.newComposite()
                val entries = overrides.split("^").toTypedArray()
                for (entry in entries) {
                    val fields = entry.split(",").toTypedArray()
                    if (fields[0].length != 0) {
                        if (!dfNameHex.startsWith(fields[0])) {
                            continue
                        }
                    }
                    if (fields[1].length != 0) {
                        if (transactionCategory!!.code != fields[1].toByte(16)) {
                            continue
                        }
                    }
                    tags.addChild(Tlv.parse(AidUtils.fromHex(fields[2])))
                }
                if (tags.childCount > 0) {
                    return transactionService.setData(session, tags)
                }
            }
        }
        return Completable.complete()
    }

    private fun overrideTtq(session: SessionContext, ttq: ByteArray, index: Int, bits: Byte): Completable {
        // Computes the changed qualifiers and hands them to TtqLogLambda with the session.
        return Single.fromCallable { withTtqBits(ttq, index, bits) }
            .flatMapCompletable(TtqLogLambda(this, session))
    }

    private fun readTags(session: SessionContext, eventType: EventType, tags: Array<Int>, param: ReadParam): Single<Tlv> {
        return transactionService.selectAids(session, tags)
            .map { data -> adjustCvmResults(data) }
            .flatMap { data -> Single.just(data) }
    }

    private fun getCurrentOutcome(session: SessionContext): Single<TransactionResult2> {
        // Uses the cached outcome if one is set. Otherwise it starts a kernel transaction at
        // sequence 0.
        return Maybe.fromCallable<TransactionResult2> { cachedOutcome }
            .switchIfEmpty(transactionService.startTransaction(session, 0, null))
    }

    private fun handleCupCvm(outcome: TransactionResult2, session: SessionContext): Completable {
        val aid = outcome.responseRecord.findByTag(40710)
        if (outcome.kernelType == KernelType.CUP && aid != null && outcome.hasErrorInfo()) {
            val aidBytes = aid.value
            cvmType = outcome.errorInfo!!.cvmType
            if (!Arrays.equals(aidBytes, AidProfile.UNION_PAY_DEBIT.byteValue)
                && (cvmType == CvmType.OBTAIN_SIGNATURE || cvmType == CvmType.ONLINE_PIN)) {
                return transactionService.selectAids(session, arrayOf(40806))
                    .filter(HasTagPredicate)
                    .map(ttqSelector)
                    .flatMapCompletable { Completable.complete() }
            }
        }
        return Completable.complete()
    }

    private fun processContactlessCvm(outcome: TransactionResult2, policy: PaymentPolicy, bypassPin: Boolean): Observable<CardEvent> {
        return Single.fromCallable { isContactlessEmv() }
            .filter { it }
            .flatMapObservable { Observable.empty<CardEvent>() }
    }

    private fun restartTransaction(
        session: SessionContext,
        request: CtlsSelectRequest,
        config: Map<String, String>,
        processingConfig: RegionalProcessor
    ): Completable {
        // Redoes the setup with a new request: terminal reset, pre-processing, detection and
        // application selection, with their events dropped. Any error ends the restart, and it
        // becomes the error of submitDcc or voidPayment.
        return transactionService.resetTerminal(session)
            .andThen(startTransactionAndPreprocessing(session, request, processingConfig, config).ignoreElements())
            .andThen(detectCardInternal(session, request, processingConfig, config, false).ignoreElements())
            .andThen(selectApplication(session, config, processingConfig.processorSettings).ignoreElements())
    }

    private fun applyCvmPolicy(session: SessionContext, policy: CardEntryResult): Single<Boolean> {
        // Wraps hasCvmResult as a Single for streamSwipeResult.
        return Single.fromCallable { hasCvmResult() }
            .flatMap { hasResult -> Single.just(hasResult) }
    }

    private fun overrideTerminalCapabilities(tags: Tlv, config: Map<String, String>) {
        if (entryMode == InterfaceType.CL_TYPE_EMV) {
            Logger.d(this, "Transaction is contactless")
            val override = config[ConfigKeys.ConfigKey.TERMINAL_CAPABILITIES_OVERRIDE.name]
            if (override == null) {
                Logger.d(this, "Not overriding 9F33")
                return
            }
            Logger.d(this, "Value for overriding 9F33 is $override")
            val current = tags.findNth(40755, 1)
            if (current == null) {
                Logger.d(this, "Tag 9F33 was initially not present")
            } else {
                Logger.d(this, "Original tag value was " + AidUtils.toHex(current.value))
                tags.removeChild(40755)
            }
            tags.addChild(Tlv(40755, AidUtils.fromHex(override)))
            return
        }
        Logger.d(this, "Transaction is not contactless")
    }

    /**
     * An AID matching one of the override prefixes allows bypass in any category. Otherwise bypass
     * needs a non-cashback category and PIN_BYPASS_ALLOWED "1". Even then a UnionPay debit AID is
     * refused, and no selected AID allows it. The override path needs a selected AID.
     */
    internal fun isPinBypassAllowed(config: Map<String, String>, policy: PaymentPolicy): Boolean {
        val overrideAids = config[ConfigKeys.ConfigKey.ALLOW_PIN_BYPASS_OVERRIDE_AIDS.name]
        if (overrideAids != null) {
            val aidHex = AidUtils.toHex(selectedAid!!.aid)
            val prefixes = overrideAids.split(",").toTypedArray()
            for (prefix in prefixes) {
                if (aidHex.startsWith(prefix)) {
                    return true
                }
            }
        }
        if (transactionCategory != TransactionCategory.TT_WITH_CASHBACK) {
            val bypassAllowed = config[ConfigKeys.ConfigKey.PIN_BYPASS_ALLOWED.name]
            if (enabledFlag == bypassAllowed) {
                val aid = selectedAid
                if (aid != null) {
                    return !policy.isUnionPayDebit(AidProfile.valueOf(aid.aid))
                }
                return true
            }
        }
        return false
    }

    /**
     * Tag filter for TransactionBuilder.buildRequest. It holds the config and the type, AID and
     * interface captured when completeContact builds it, so later changes to the processor do not
     * affect it.
     */
    class TagDefaultsProvider(
        config: Map<String, String>,
        transactionType: TransactionType2?,
        selectedAid: AidCandidate?,
        interfaceType: InterfaceType?
    ) : TransactionBuilder.TagFilter {

        private val config: Map<String, String> = config
        private val transactionType: TransactionType2? = transactionType
        private val selectedAid: AidCandidate? = selectedAid
        private val interfaceType: InterfaceType? = interfaceType

        override val tags: List<Int>
            get() = TransactionBuilder.SUPPORTED_TAGS

        /**
         * Returning true drops the tag from the request. Only tag 40814 is dropped, and only for
         * the three Mastercard AIDs when the top bit of byte 2 is set. Example: byte 2 equal to
         * 0x80 gives 0x80 and 0x80 = 128, so the tag is dropped. Other tags are kept.
         */
        override fun matches(data: Tlv, tag: Tlv): Boolean {
            // 9F6E form factor indicator
            if (tag!!.tag == 40814) {
                val aid = data!!.findByTag(40710)
                if (aid != null && (Arrays.equals(AidProfile.MASTERCARD_CREDIT_OR_DEBIT.byteValue, aid.value)
                        || Arrays.equals(AidProfile.MASTERCARD_MAESTRO.byteValue, aid.value)
                        || Arrays.equals(AidProfile.MASTERCARD_MAESTRO_COMMON_DEBIT_AID.byteValue, aid.value))) {
                    val value = tag.value
                    if (value.size > 2 && (value[2].toInt() and 0x80) == 128) {
                        Logger.d(TransactionBuilder::class.java, "filtering tag 9F6E since it has no device type")
                        return true
                    }
                }
            }
            return false
        }

        /**
         * TAG_DEFAULTS holds '$'-separated entries of the form "entryModes^types^tlvHex[^aids]".
         * Entry modes are '|'-separated CardEntry.Type names, and the types field is matched by
         * substring. Example: "CONTACT_ICC|MSR^PAYMENT^<tlv hex>" matches a contact SALE. The
         * break leaves only the modes loop, so a later matching entry overwrites an earlier one.
         * An entry with an AID list is skipped when no AID is selected.
         */
        override val defaultTag: Tlv? get() {
            var result: Tlv? = null
            try {
                val defaults = config[ConfigKeys.ConfigKey.TAG_DEFAULTS.name]
                result = null
                if (defaults != null && "" != defaults) {
                    val type = transactionType
                    // SALE, BALANCE and CREDIT are renamed to their PayIntent names, and other
                    // types keep their own name. A null type gives "", and because the types field
                    // is matched with contains, "" matches every entry.
                    val typeName = if (type != null) {
                        when (type) {
                            TransactionType2.SALE -> PayIntent.TransactionType.PAYMENT.name
                            TransactionType2.BALANCE -> PayIntent.TransactionType.BALANCE_INQUIRY.name
                            TransactionType2.CREDIT -> PayIntent.TransactionType.CREDIT.name
                            else -> type.name
                        }
                    } else {
                        ""
                    }
                    val mode = interfaceType
                    val entryName = if (mode != null) {
                        when (mode) {
                            InterfaceType.CONTACT -> CardEntry.Type.CONTACT_ICC.name
                            InterfaceType.CL_TYPE_EMV -> CardEntry.Type.CONTACTLESS_ICC.name
                            InterfaceType.MAGSTRIPE -> CardEntry.Type.MSR.name
                            InterfaceType.MANUAL -> CardEntry.Type.MANUAL.name
                            else -> ""
                        }
                    } else {
                        ""
                    }
                    val entries = defaults.split("$").toTypedArray()
                    result = null
                    for (entry in entries) {
                        val fields = entry.split("^").toTypedArray()
                        if (fields.size >= 3) {
                            val entryModes = fields[0]
                            val transactionTypes = fields[1]
                            val tagData = fields[2]
                            val aids = if (fields.size > 3) fields[3] else null
                            val modes = entryModes.split("|").toTypedArray()
                            for (entryMode in modes) {
                                // The AID list is also matched by substring, so any AID whose hex
                                // appears anywhere in that field qualifies.
                                if (entryMode == entryName && transactionTypes.contains(typeName)) {
                                    if (aids != null) {
                                        val aid = selectedAid ?: continue
                                        val aidHex = AidUtils.toHex(aid.aid)
                                        if (!aids.contains(aidHex)) {
                                            continue
                                        }
                                    }
                                    result = Tlv.parse(AidUtils.fromHex(tagData))
                                    break
                                }
                            }
                        }
                    }
                    return result
                }
                return null
            } catch (e: RuntimeException) {
                // Parse errors are logged, and the result found before the error is returned,
                // which is null if no entry had matched yet.
                Logger.e(this, e, "Unexpected error parsing TAG_DEFAULTS parameter: %s", e.message)
                return result
            }
        }
    }
}
