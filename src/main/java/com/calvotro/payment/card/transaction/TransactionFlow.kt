/*
 * Runs one card-present payment session on a secure card device and turns the device's prompts
 * into answers for the processing services. startSession starts processing for the combined
 * amount. Each prompt event it receives (language, application, EMI, DCC, cashback, account,
 * global BIN, surcharge, retry alert) becomes a device dialog wrapped in Observable.create. The
 * chosen value is handed to the matching injected service, and only outcome events reach the
 * caller. handleMessage mirrors reader events onto the device display and into stateSubject, a
 * BehaviorSubject of TransactionState. complete and reset publish milestones to stateSubject, and
 * close does not finish until reset has published DISCONNECT_COMPLETE.
 */
package com.calvotro.payment.card.transaction

import com.calvotro.common.logging.Logger2
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.payment.api.error.ComponentFailureException
import com.calvotro.payment.api.error.DeviceConnectionException
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.api.error.ResultException
import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.api.error.TimeoutPaymentException
import com.calvotro.payment.factory.AvailabilityChecker
import com.calvotro.payment.factory.TaxedPaymentSource
import com.calvotro.payment.factory.GatewayPaymentSource
import com.calvotro.payment.factory.PaymentRequestHandler
import com.calvotro.payment.factory.PaymentStatusSource
import com.calvotro.payment.factory.TimedTransactionSource
import com.calvotro.payment.factory.EntitlementCompletableService
import com.calvotro.payment.factory.EventProcessor
import com.calvotro.payment.factory.PaymentSessionAdapter
import com.calvotro.payment.factory.PaymentEventDispatcher
import com.calvotro.payment.factory.PaymentProcessor
import com.calvotro.payment.factory.PaymentProcessor2
import com.calvotro.payment.factory.PaymentRetriever
import com.calvotro.payment.factory.SessionPaymentHandler
import com.calvotro.payment.factory.RefreshSynchronizer
import com.calvotro.payment.factory.RefundUseCase
import com.calvotro.payment.factory.TipProcessor
import com.calvotro.payment.model.AcceptanceState
import com.calvotro.payment.model.Account
import com.calvotro.payment.model.AccountSelectEvent
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.BinWhiteList
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.CardDetected
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model.EbtCardResult
import com.calvotro.payment.model.EmergencyTxResult
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.GlobalBinInfo
import com.calvotro.payment.model.GlobalBinProcessingInfo
import com.calvotro.payment.model.CardEntryResult
import com.calvotro.payment.api.model.Language
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.model.ReadyModesEvent
import com.calvotro.payment.model.RemoveCardEvent
import com.calvotro.payment.model.ResultWrapper
import com.calvotro.payment.model.SecEntryType
import com.calvotro.payment.model.SeePhoneEvent
import com.calvotro.payment.model.SelectAppEvent
import com.calvotro.payment.api.model.SelectLanguageEvent
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.api.model.TransactionState
import com.calvotro.payment.model.TransactionType2
import com.calvotro.payment.api.session.PaymentOperations.DccRateInfo
import com.calvotro.payment.card.converter.BinConverter
import com.calvotro.payment.sdk.converter.PaymentConverter
import com.calvotro.payment.card.converter.ConfigConverter
import com.calvotro.reader.emv.amadis.error.ReaderException
import com.calvotro.reader.emv.amadis.error.ReaderResponse
import com.calvotro.sdk.v3.payment.client.handler.AuthChallengeHandler
import com.calvotro.sdk.v3.payment.client.handler.DccHandler
import com.calvotro.sdk.v3.payment.client.handler.EmiHandler
import com.calvotro.sdk.v3.payment.client.handler.GenericAlertHandler
import com.calvotro.sdk.v3.payment.client.handler.GlobalBinInfoHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectAccountHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectApplicationHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectCashBackHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectLanguageHandler
import com.calvotro.sdk.v3.payment.client.model.AccountType
import com.calvotro.sdk.v3.payment.client.model.BinInfoType
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.ChallengeType
import com.calvotro.sdk.v3.payment.client.model.EntryMode
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payment.client.model.Severity
import com.calvotro.sdk.v3.payment.client.model.BinHandlerRequestBuilder
import com.calvotro.sdk.v3.payment.client.model.EmvApplicationInfo
import com.calvotro.sdk.v3.binhandler.DynamicBinHandlerRequest
import com.calvotro.sdk.v3.binhandler.ResponseType
import com.calvotro.sdk.v3.payments.AdditionalCharge
import com.calvotro.sdk.v3.payments.CashAdvanceCustomerIdentification
import com.calvotro.sdk.v3.payments.DCCInfo
import com.calvotro.sdk.v3.payments.PaymentEmiInfo
import com.calvotro.sdk.v3.payments.PurchaseCardBillingInfo
import com.calvotro.sdk.v3.payments.PurchaseCardL2
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/**
 * Each prompt kind is answered through its own injected service, and secureDevice hosts every
 * dialog. The unchecked-cast warning is suppressed for the whole class.
 */
@Suppress("UNCHECKED_CAST")
class TransactionFlow @Inject constructor(
    private val terminalService: RefundUseCase,

    private val cardReaderService : AvailabilityChecker,

    private val refreshSynchronizer: RefreshSynchronizer,

    private val paymentProcessor: PaymentProcessor,

    private val inputProcessor: PaymentSessionAdapter,

    private val cardService: PaymentRequestHandler,

    private val cashbackService: PaymentStatusSource,

    private val readinessService: SessionPaymentHandler,

    private val paymentRetriever: PaymentRetriever,

    private val tipProcessor: TipProcessor,

    private val secureDevice: ConfigConverter,

    private val cardRemovalSource: GatewayPaymentSource,

    private val binService: TaxedPaymentSource,

    private val dccService: TimedTransactionSource,

    private val accountService: EntitlementCompletableService,

    private val eventProcessor: EventProcessor,

    private val emvService: PaymentProcessor2,

    private val eventDispatcher: PaymentEventDispatcher,

) : PaymentService {

    /**
     * Starts at NA. Because a BehaviorSubject replays its latest value, close still sees a
     * DISCONNECT_COMPLETE published before it subscribed, unless a later event such as READY has
     * replaced it.
     */
    private val stateSubject: BehaviorSubject<TransactionState> = BehaviorSubject.createDefault(TransactionState.NA)

    /**
     * First checks the reader's availability, then connects through terminalService unless
     * skipClose is set, in which case it completes right after the check. A failure in either step
     * is resubscribed from the availability check, as decided by connectRetry.
     */
    override fun cancelSession(skipClose : Boolean): Completable {
        return with(cardReaderService) {
            // RxJava 2 passes the retry count starting at 1. With MAX_RETRY_TIMES = 3, up to three
            // retries follow the first attempt, so there are four attempts in all.
            checkAvailable().flatMapCompletable { if(skipClose) Completable.complete() else terminalService.connect() }.retry{ retryCount, e -> connectRetry(MAX_RETRY_TIMES, retryCount, e)}

        }
    }

    /**
     * Retries only a DeviceConnectionException while retryCount is at most maxRetryTimes, and
     * sleeps before each retry. Any other exception type, or a fourth failure, ends the retries
     * and the error reaches the subscriber.
     */
    private fun connectRetry(maxRetryTimes : Int, retryCount : Int, e: Throwable) : Boolean {
        return if(retryCount <= maxRetryTimes && e is DeviceConnectionException) {
            Logger2.info(javaClass, "Failed to connect the secure device %d", retryCount)
            // The backoff is 500 ms times 2^retryCount: 1000 ms, 2000 ms and 4000 ms for counts 1
            // to 3. Thread.sleep blocks whichever thread is resubscribing.
            Thread.sleep(RETRY_BACKOFFS * (Math.pow(2.0, retryCount.toDouble())).toLong())
            true
        }else{
            Logger2.info(javaClass, "Failed to connect the secure device not retrying - exception type %s, retry count %d", e.javaClass.name, retryCount)
            false
        }
    }

    /**
     * Returns a stream that answers every prompt itself, feeds every event to handleMessage and
     * passes only outcome events to the subscriber. Errors that recoverError turns into a value
     * restart processing from the start.
     */
    override fun startSession(
        amount: Long,
        cashAdvance : Long?,
        type: TransactionType2,
        paymentModes: List<SwipeMode>,
        allowManual: Boolean,
        allowSwipe: Boolean,
        allowContactless: Boolean,
        currencyCode: String?,
        identification: CashAdvanceCustomerIdentification?,
        amisIdentifier: String?,
        legacyId: Long?,
        isPartialAuthPossible: Boolean
    ): Observable<CardEvent> {
        // The processor receives the cash advance folded into the amount and also on its own. For
        // example, amount 1000 with cashAdvance 200 gives 1200, and a null cashAdvance gives 1000.
        return paymentProcessor.process(
            amount + (cashAdvance ?: 0), type, paymentModes, allowSwipe, allowManual, allowContactless, currencyCode, identification,
            false, amisIdentifier, legacyId, cashAdvance, isPartialAuthPossible
        )
            .flatMap { event ->
                when (event.type) {
                    // Each branch casts the event to the subtype that goes with its type. A
                    // mismatch throws inside flatMap and travels down the error path to
                    // recoverError.
                    EventType.SELECT_LANGUAGE -> this.selectLanguage(this, (event as SelectLanguageEvent).languages)
                    EventType.SELECT_APP -> this.selectApplication(this, (event as SelectAppEvent).aids)
                    // The EMI event must carry a non-null detail, because the !! throws a
                    // NullPointerException otherwise.
                    EventType.SELECT_EMI -> this.requestEmi(this, (event as EmergencyTxResult).detail!!)
                    EventType.SELECT_DCC -> this.requestDcc(this, (event as ResultWrapper).dcc)
                    EventType.SELECT_CASHBACK -> this.selectCashback(this)
                    EventType.SELECT_ACCOUNT -> this.selectAccount(this, (event as AccountSelectEvent).accounts, type)
                    EventType.GLOBAL_BIN_TRANSACTION_INFO -> this.fetchGlobalBinInfo(this, (event as EmergencyTxResult).info!!)
                    EventType.GENERATE_MAC -> generateMac(this, amount + (cashAdvance ?: 0), type, event as BinWhiteList)
                    EventType.SURCHARGE -> requestSurcharge(this)
                    // Shows the message and emits nothing. The outer stream keeps running and
                    // waits for the processor's next event.
                    EventType.SEE_PHONE -> {
                        ScanError().apply {
                            this.setMessage((event as SeePhoneEvent).message)
                            this.setErrorCode(CardErrorCode.SEE_PHONE)
                            secureDevice.showError(this)
                        }
                        Observable.empty<CardEvent>()
                    }

                    // An emergency transaction gets its own try-again code. The inner stream emits
                    // only after the cardholder acknowledges the alert (see emitCardErrorEmitter).
                    EventType.TRY_AGAIN -> {
                        val error = if((event as EmergencyTxResult).isEmergencyTx()) {
                            CardErrorCode.EMERGENCY_TRY_AGAIN
                        }else{
                            CardErrorCode.TRY_AGAIN
                        }
                        emitCardError(this, error)
                    }

                    else -> transitionHandler(event)
                }
            }
            .retryWhen { errors ->
                errors.flatMap {
                    // Inside retryWhen, a value from recoverError resubscribes the whole chain, so
                    // paymentProcessor.process starts over. That value is only a signal and never
                    // reaches handleMessage or the subscriber. An error from recoverError ends the
                    // stream.
                    recoverError(it)
                }
            }
            .onErrorResumeNext { e: Throwable -> Observable.error<CardEvent>(e) }
            .doOnNext { event ->
                handleMessage(event)
            }
            .filter { event ->
                event.type == EventType.GO_ONLINE || event.type == EventType.PIN_REQUIRED ||
                    event.type == EventType.DECLINED_OFFLINE || event.type == EventType.APPROVED_OFFLINE ||
                    event.type == EventType.FAILURE_OFFLINE || event.type == EventType.FAILURE ||  event.type == EventType.BIN_WHITE_LIST ||
                    event.type == EventType.EBT_CARD
            }
    }

    /**
     * Decides which processing errors restart the session. Returning Observable.just restarts it,
     * and returning Observable.error ends it.
     */
    private fun recoverError(e : Throwable): Observable<CardEvent> {
        return when {
            // The reader asked for the card to be presented again, so the current read is
            // cancelled before processing restarts.
            e is ProcessingException && CardStatusCode.x21_PRESENT_CARD_AGAIN.code == e.code -> {
                 secureDevice.cancelRead()
                Observable.just(CardEvent(EventType.RESTART_TRANSACTION))
            }

            // A timeout is shown on the device as an error and then ends the session.
            e is TimeoutPaymentException -> {
                ScanError().setErrorCode(CardErrorCode.TIMEOUT).setMessage(CardErrorCode.TIMEOUT.name)
                        .setSeverity(ErrorSeverity.ERROR).also {
                            secureDevice.showMessage(it)
                        }
                Observable.error(e)
            }

            // The see-phone status is shown on the device, then processing restarts so the
            // cardholder can tap again after checking the phone.
            e is ProcessingException && CardStatusCode.x20_SEE_PHONE.code == e.code -> {
                ScanError().apply {
                    this.setMessage(e.message)
                    this.setErrorCode(CardErrorCode.SEE_PHONE)
                    secureDevice.showError(this)
                }
                Observable.just(CardEvent(EventType.CONTACTLESS_ERROR))
            }

            else -> Observable.error(e)

        }
    }

    /**
     * Passes the entered card data straight to paymentRetriever. This class does not route its
     * events through handleMessage or stateSubject.
     */
    override fun processInput(input: CardEntryResult): Observable<CardEvent> {
        return paymentRetriever.observePayments(input)
    }

    /**
     * Waits for card removal and sends each removal event to handleMessage. CARD_REMOVAL_COMPLETE
     * is published only on normal completion. An error is logged and then turned into completion,
     * so a failed removal never fails the caller.
     */
    override fun complete(): Completable {
        return cardRemovalSource.awaitRemoval()
            .doOnNext { event -> handleMessage(event) }
            .doOnComplete{ stateSubject.onNext(TransactionState.CARD_REMOVAL_COMPLETE) }
            .ignoreElements()
            .doOnError { e -> Logger2.warn(javaClass.name, "Error occurred while removing the card %s", e.message) }
            .onErrorComplete()
    }

    /**
     * Errors from processItems are swallowed so the refresh always runs afterwards.
     * DISCONNECT_COMPLETE is published only if refreshSynchronizer completes, and errors from the
     * refresh reach the caller.
     */
    override fun reset(): Completable {
        return eventProcessor.processItems()
                .onErrorComplete()
                .andThen(refreshSynchronizer.toCompletable())
            .doOnComplete{ stateSubject.onNext(TransactionState.DISCONNECT_COMPLETE) }
    }

    /**
     * Merging means close completes only after tipProcessor.stop completes and stateSubject holds
     * DISCONNECT_COMPLETE. Without a reset, close keeps waiting. The device is disconnected only
     * on success, and an error from either source is shown as a display message instead.
     */
    override fun close(): Completable {
        return tipProcessor.stop()
                .mergeWith(stateSubject.filter { state -> state == TransactionState.DISCONNECT_COMPLETE }.take(1).ignoreElements())
                .doOnComplete{ secureDevice.disconnect()}
                .doOnError { e ->
                    secureDevice.showMessage(PaymentConverter.toDisplayMessage(e.message, Severity.ERROR))
                }
    }

    /**
     * Turns a session error into a device message. The branches are checked in order, so
     * ProcessingException takes priority. A ComponentFailureException counts only for the PIN or
     * CCV component, and a ReaderException only for CANCELED status. Anything unmatched falls to
     * the final branch.
     */
    override fun onError(e: Throwable) {
        when {
            e is ProcessingException -> secureDevice.showMessage(PaymentConverter.toCardError(e))

            e is ComponentFailureException && e.component == SecEntryType.PIN -> {
                ScanError().setErrorCode(CardErrorCode.PIN_ENTRY_CANCELED)
                        .setMessage(e.message)
                        .setSeverity(ErrorSeverity.ERROR).also {
                            secureDevice.showMessage(it)
                        }
            }

            e is ComponentFailureException && e.component == SecEntryType.CCV -> {
                ScanError().setErrorCode(CardErrorCode.CANCELLED)
                        .setMessage(e.message)
                        .setSeverity(ErrorSeverity.ERROR).also {
                            secureDevice.showMessage(it)
                        }
            }

            e is ResultException -> {
                secureDevice.showMessage(PaymentConverter.toEntryError(e))
            }

            // A ReaderException with any other status goes to the fatal branch below.
            e is ReaderException && e.status == ReaderResponse.ReaderStatus.CANCELED -> {
                Logger2.info(javaClass, "AmadisReaderException %s",e.status)
                ScanError().setErrorCode(CardErrorCode.CANCELLED)
                        .setMessage(e.message)
                        .setSeverity(ErrorSeverity.ERROR).also {
                            secureDevice.showMessage(it)
                        }
            }

            e is SecurityViolationException -> {
                secureDevice.showMessage(PaymentConverter.toSecureBoardError(e))
            }

            else -> {
                // Any other error is logged with its stack trace and shown as a secure-board error
                // with FATAL severity, the only branch that uses that severity.
                Logger2.error(TransactionFlow::class.java, e, "Unexpected error processing transaction: %s", e.message)
                secureDevice.showMessage(ScanError().setErrorCode(CardErrorCode.ERROR_SECURE_BOARD)
                        .setMessage(e.message)
                        .setSeverity(ErrorSeverity.FATAL))
            }
        }
    }

    /**
     * Maps a reader event to display calls and state changes. Entry modes are converted by enum
     * name, so EntryMode.valueOf throws IllegalArgumentException for a SwipeMode name that has no
     * EntryMode counterpart.
     */
    fun handleMessage(event: CardEvent) {
        when (event.type) {
            EventType.READY -> {
                // A new READY replaces any earlier milestone in stateSubject, including
                // DISCONNECT_COMPLETE, so close waits for the next reset.
                stateSubject.onNext(TransactionState.NA)
                val modes = (event as ReadyModesEvent).modes
                    .map { swipeMode -> EntryMode.valueOf(swipeMode.name) }
                secureDevice.showModes(modes)
            }

            // The safe cast skips events of another subtype. A vaulted card is skipped before
            // valueOf, so it changes neither the display nor the state.
            EventType.CARD_DETECTED -> {
                (event as? CardDetected)?.let { cardDetected ->
                    if (cardDetected.swipeMode != SwipeMode.VAULTED_CARD) {
                        val entryMode = EntryMode.valueOf(cardDetected.swipeMode.name)
                        // Only a contact (inserted) card sets CARD_INSERTED. Other entry modes
                        // only update the display.
                        if (entryMode == EntryMode.CONTACT) {
                            stateSubject.onNext(TransactionState.CARD_INSERTED)
                        }
                        secureDevice.showEntryMode(entryMode)
                    }
                }
            }

            EventType.REMOVE_CARD -> {
                stateSubject.onNext(TransactionState.WAIT_FOR_CARD_REMOVAL)
                val mode = EntryMode.valueOf((event as RemoveCardEvent).mode.name)
                secureDevice.removeCard(mode)
            }

            // The whitelisted BIN is sent to the device as card info, then a card request built
            // from the same card details is shown.
            EventType.BIN_WHITE_LIST -> {
                event as BinWhiteList
                val cardInfo = PaymentConverter.buildCardInfo(event.bin, event.binRange).setBinInfoType(BinInfoType.WHITELISTED_BIN)
                secureDevice.sendBinInfo(cardInfo)
                val request = PaymentCardRequest().setCardDetails(cardInfo.cardDetails)
                secureDevice.showCardRequest(request)
            }

            EventType.EBT_CARD -> {
                event as EbtCardResult<*>
                // The event's data payload must be a CardData, otherwise the cast throws.
                val cardInfo = PaymentConverter.toCardInfo(event.data as CardData).setBinInfoType(BinInfoType.EBT_CARD)
                secureDevice.sendBinInfo(cardInfo)
            }
            else -> {
                //Do nothing
            }
        }
    }

    /**
     * The dialog pattern used by every prompt: Observable.create wraps the device callback, and
     * flatMap hands the chosen value to a service whose result is converted to an observable. The
     * flow argument is always this class. The device language is set before inputProcessor applies
     * it.
     */
    private fun selectLanguage(flow : TransactionFlow, languages : List<Language>): Observable<CardEvent> = Observable.create<Language> { emitter ->
        selectLanguageEmitter(languages, flow, emitter)
    }.flatMap { language ->
        flow.secureDevice.setLanguage(language.code)
        flow.inputProcessor.applyLanguage(language).toObservable()
    }

    /**
     * The selected candidate goes to cardService.
     */
    private fun selectApplication(flow : TransactionFlow, applications : List<AidCandidate>): Observable<CardEvent> = Observable.create<AidCandidate> { emitter ->
        selectApplicationEmitter(applications, flow, emitter)
    }.flatMap {application ->
        flow.cardService.applyApplication(application).toObservable()
    }

    /**
     * The EMI info, empty when nothing was chosen, goes to cashbackService.
     */
    private fun requestEmi(flow : TransactionFlow, detail : ProcessUpdate): Observable<CardEvent> = Observable.create<PaymentEmiInfo> { emitter ->
        requestEmiEmitter(detail, flow, emitter)
    }.flatMap {emiInfo ->
        flow.cashbackService.applyEmi(emiInfo).toObservable()
    }

    /**
     * The DCC result, including a declined one, goes to binService.
     */
    private fun requestDcc(flow : TransactionFlow, dcc : DccRateInfo?): Observable<CardEvent> = Observable.create<DCCInfo> { emitter ->
        requestDccEmitter(flow, dcc, emitter)
    }.flatMap {dccInfo ->
        flow.binService.applyDcc(dccInfo).toObservable()
    }

    /**
     * The cashback amount, 0 when cancelled, goes to dccService.
     */
    private fun selectCashback(flow : TransactionFlow): Observable<CardEvent> = Observable.create<Long> { emitter ->
        selectCashbackEmitter(flow, emitter)
    }.flatMap{cashAmount ->
        flow.dccService.applyCashback(cashAmount).toObservable()
    }

    /**
     * The type parameter is not passed on. Only the chosen account reaches readinessService.
     */
    private fun selectAccount(flow : TransactionFlow, accounts : List<Account>, type : TransactionType2): Observable<CardEvent> = Observable.create<Account> { emitter ->
        selectAccountEmitter(accounts, flow, emitter)
    }.flatMap{account ->
        flow.readinessService.applyAccount(account).toObservable()
    }

    /**
     * The combined purchase details go to accountService together with the flag false.
     */
    private fun fetchGlobalBinInfo(flow : TransactionFlow, info : GlobalBinInfo): Observable<CardEvent> = Observable.create<GlobalBinProcessingInfo> { emitter ->
        fetchGlobalBinEmitter(flow, info, emitter)
    }.flatMap{globalBinProcessingInfo ->
        flow.accountService.applyEntitlement(globalBinProcessingInfo, false).toObservable()
    }

    private fun generateMac(flow : TransactionFlow, amount: Long, transactionType: TransactionType2, event: BinWhiteList) : Observable<CardEvent> {
        return Completable.error(ProcessingException(CardStatusCode.xFF_NOT_DEFINED.code, CardStatusCode.xFF_NOT_DEFINED.message)).toObservable<CardEvent>()
    }

    /**
     * The challenge result, true or false, goes to emvService.
     */
    private fun requestSurcharge(flow: TransactionFlow): Observable<CardEvent> = Observable.create<Boolean> { emitter ->
        surchargeEmitter(flow, emitter)
    }.flatMap {state ->
        flow.emvService.applySurcharge(state).toObservable()
    }

    /**
     * After the alert is acknowledged, the resulting DccSelection goes to eventDispatcher.
     */
    private fun emitCardError(flow: TransactionFlow, errorCode : CardErrorCode): Observable<CardEvent> = Observable.create<DccSelection> { emitter ->
        emitCardErrorEmitter(flow, errorCode, emitter)
    }.flatMap{result ->
        flow.eventDispatcher.handle(result).toObservable()
    }

    /**
     * A single language is emitted without a dialog. The emitter is checked first because the
     * subscriber may already be gone.
     */
    private fun selectLanguageEmitter(languages : List<Language>, flow : TransactionFlow, emitter : ObservableEmitter<Language>) {
        if(languages.size == 1){
            if(!emitter.isDisposed){
                emitter.onNext(languages.first())
                emitter.onComplete()
            }
            return
        }

        flow.secureDevice.selectLanguage(languages, object : SelectLanguageHandler.SelectLanguageHandlerStub() {
            override fun onLanguageSelected(language: String) {
                if(!emitter.isDisposed){
                    // A code that Language.fromCode does not recognise completes the stream with
                    // no value, so no language is set or applied.
                    val accountLang = Language.fromCode(language)
                    accountLang?.let {
                        emitter.onNext(accountLang)
                    }
                    emitter.onComplete()
                }
            }
        })
    }

    private fun selectApplicationEmitter(applications : List<AidCandidate>, flow : TransactionFlow, emitter : ObservableEmitter<AidCandidate>) {

        // A single application without the confirmation flag is returned right away
        if(applications.size == 1 && !applications.first().requiresConfirmation){
            // As in the other emitters, nothing is emitted after disposal, so a late device
            // callback is ignored.
            if(!emitter.isDisposed){
                emitter.onNext(applications.first())
                emitter.onComplete()
            }
            return
        }

        // The device works with hex strings, so the AID, terminal and TLV bytes are encoded with
        // AidUtils.toHex here and decoded again in the callback.
        val emvApplications = applications.map { application ->
            EmvApplicationInfo().setLabel(application.label)
                .setIdentifier(AidUtils.toHex(application.aid))
                .setAidTerminal(AidUtils.toHex(application.terminal))
                .setTlvData(AidUtils.toHex(application.tlv))
        }

        flow.secureDevice.selectApplication(emvApplications.toTypedArray(), object : SelectApplicationHandler.SelectApplicationHandlerStub() {
                override fun onApplicationSelected(authEmvApplicationInfo: EmvApplicationInfo) {
                    if(!emitter.isDisposed){
                        // The selection is rebuilt as a new AidCandidate from the device's hex
                        // fields with the constructor flag set to true, rather than reusing the
                        // original list entry.
                        val candidate = AidCandidate(
                            authEmvApplicationInfo.label,
                            AidUtils.hexToBytes(authEmvApplicationInfo.identifier),
                            true)
                        // A missing terminal or TLV field becomes null, not an empty byte array.
                        candidate.terminal = authEmvApplicationInfo.aidTerminal?.let {
                            AidUtils.hexToBytes(it) }
                        candidate.tlv = authEmvApplicationInfo.tlvData?.let { AidUtils.hexToBytes(
                            it
                        ) }

                        emitter.onNext(candidate)
                        emitter.onComplete()
                    }
            }
        })
    }

    /**
     * Shows the EMI selection only for a positive amount, an activity-launch response and a
     * non-empty action; otherwise an empty EMI info is emitted.
     */
    private fun requestEmiEmitter(detail : ProcessUpdate, flow : TransactionFlow, emitter : ObservableEmitter<PaymentEmiInfo>) {
        // The EMI details travel in a ProcessUpdate: the amount as its progress, the first six
        // digits as its content, the launch mode as its status and the action as its detail.
        val dynamicRequest = DynamicBinHandlerRequest()
            .setAmount(detail.progress)
            .setFirst6(detail.content)

        // Only ACTIVITY_LAUNCH keeps its meaning. Every other status counts as ACCEPTED, which
        // never opens the dialog.
        val type =
            when(detail.status){
                AcceptanceState.ACTIVITY_LAUNCH -> ResponseType.ACTIVITY_LAUNCH
                else -> ResponseType.ACCEPTED
            }

        // All three conditions are needed. For example, an amount of 0, an ACCEPTED status, or a
        // null or empty action each skip the device and emit an empty PaymentEmiInfo.
        if(dynamicRequest.amount > 0 && type == ResponseType.ACTIVITY_LAUNCH && !detail.detail.isNullOrEmpty()){
            val request = BinHandlerRequestBuilder()
                .setAction(detail.detail)
                .setEmiRequest(dynamicRequest)
                .setResponseType(type)

            flow.secureDevice.emiRequest(request, object : EmiHandler.EmiHandlerStub(){
                override fun onEmiInfoSelected(authEmiInfo: PaymentEmiInfo) {
                    if(!emitter.isDisposed){
                        emitter.onNext(authEmiInfo)
                        emitter.onComplete()
                    }
                }

                // Cancelling emits an empty PaymentEmiInfo instead of an error, so the transaction
                // continues without EMI.
                override fun onCancel() {
                    if(!emitter.isDisposed){
                        emitter.onNext(PaymentEmiInfo())
                        emitter.onComplete()
                    }
                }
            })
        }else{
            if(!emitter.isDisposed){
                emitter.onNext(PaymentEmiInfo())
                emitter.onComplete()
            }
        }
    }

    /**
     * A single account is emitted without a dialog. Accounts and device account types are mapped
     * by enum name in both directions, so valueOf throws on a name missing from the other enum.
     */
    private fun selectAccountEmitter(accounts : List<Account>, flow : TransactionFlow, emitter : ObservableEmitter<Account>) {
        if(accounts.size == 1){
            if(!emitter.isDisposed){
                emitter.onNext(accounts.first())
                emitter.onComplete()
            }
            return
        }

        val authAccountTypes = accounts
            .map { account ->
                AccountType.valueOf(account.name)
            }


        flow.secureDevice.selectAccount(authAccountTypes.toTypedArray(), object : SelectAccountHandler.SelectAccountHandlerStub() {
            // A null selection completes with no value, so nothing is applied to readinessService.
            override fun onAccountSelected(authAccountType: AccountType?) {
                if(!emitter.isDisposed){
                    authAccountType?.let {
                        val account = Account.valueOf(it.name)
                        emitter.onNext(account)
                    }
                    emitter.onComplete()
                }
            }
        })
    }

    /**
     * Converts the BIN info into a device request. All three callback parts may be null, and they
     * are combined with the original info into one processing object.
     */
    private fun fetchGlobalBinEmitter(flow : TransactionFlow, info: GlobalBinInfo, emitter : ObservableEmitter<GlobalBinProcessingInfo>) {
        val requestInfo = BinConverter.toGlobalBinRequest(info)
        flow.secureDevice.fetchGlobalBinInfo(requestInfo, object : GlobalBinInfoHandler.GlobalBinInfoHandlerStub(){
            override fun onGlobalBinInfo(authPurchaseCardL2: PurchaseCardL2?, authPurchaseCardBillingInfo: PurchaseCardBillingInfo?, authAdditionalCharge: AdditionalCharge?) {
                if(!emitter.isDisposed){
                    emitter.onNext(PaymentConverter.toPurchaseRequest(info, authPurchaseCardL2, authPurchaseCardBillingInfo, authAdditionalCharge, info.isPurchaseCard))
                    emitter.onComplete()
                }
            }

        })
    }

    /**
     * The device request is built from the rate, which may be null. Acceptance emits the device's
     * DCCInfo unchanged.
     */
    private fun requestDccEmitter(flow : TransactionFlow, rate : DccRateInfo?, emitter : ObservableEmitter<DCCInfo>) {

        val request = BinConverter.toDccRequest(rate)

        flow.secureDevice.requestDcc(request, object  : DccHandler.DccHandlerStub(){
            override fun onDccApplied(authDCCInfo: DCCInfo) {
                if(!emitter.isDisposed){
                    emitter.onNext(authDCCInfo)
                    emitter.onComplete()
                }
            }

            // A decline is not an error. It always emits a DCCInfo with base amount 0, and when
            // there is a rate, that info carries the declined rate details.
            override fun onDccDeclined() {
                if(!emitter.isDisposed){

                    // Covers both a null rate and a rate without an inquiry id. Only the base
                    // amount is set in that case.
                    if(rate?.inquiryRateId == null){
                        emitter.onNext(DCCInfo().setBaseAmount(0))
                    }else {
                        // Null rate fields are replaced with 0, 0.0 or an empty string, and
                        // dccApplied is explicitly false.
                        val declinedInfo = DCCInfo().apply {
                            setDccApplied(false)
                            setInquiryRateId(rate.inquiryRateId)
                            setExchangeRate(rate.exchangeRate ?: 0.0)
                            setForeignAmount(rate.foreignAmount ?: 0L)
                            setForeignCurrencyCode(rate.foreignCurrencyCode ?: "")
                            setExchangeRateSourceName(rate.exchangeRateSourceName ?: "")
                            setExchangeRateSourceTimeStamp(rate.exchangeRateSourceTimeStamp ?: "")
                            setMarginRatePercentage(rate.marginRatePercentage ?: "")
                            setBaseAmount(0)
                        }

                        emitter.onNext(declinedInfo)
                    }

                    emitter.onComplete()
                }
            }
        })
    }

    private fun selectCashbackEmitter(flow : TransactionFlow, emitter: ObservableEmitter<Long>){

        // Cancelling the dialog emits 0, so the flow continues with no cashback instead of
        // failing.
        flow.secureDevice.selectCashBack(object : SelectCashBackHandler.SelectCashBackHandlerStub() {
            override fun onCashBackSelected(amount: Long) {
                if(!emitter.isDisposed){
                    emitter.onNext(amount)
                    emitter.onComplete()
                }
            }

            override fun onCancel() {
                if(!emitter.isDisposed){
                    emitter.onNext(0)
                    emitter.onComplete()
                }
            }
        })
    }

    private fun surchargeEmitter(flow: TransactionFlow, emitter: ObservableEmitter<Boolean>) {
        // Both outcomes complete the prompt. Success emits true and failure emits false for
        // applySurcharge.
        flow.secureDevice.showChallenge(ChallengeType.INTERAC_SURCHARGE, object : AuthChallengeHandler.AuthChallengeHandlerStub() {
            override fun onAuthSuccess() {
                if(!emitter.isDisposed){
                    emitter.onNext(true)
                    emitter.onComplete()
                }
            }

            override fun onAuthFailure() {
                if(!emitter.isDisposed){
                    emitter.onNext(false)
                    emitter.onComplete()
                }
            }
        })
    }

    /**
     * Shows the error with its code name as the message and waits. Nothing is emitted until the
     * alert is acknowledged, and acknowledgement always produces a TRY_AGAIN selection with OK
     * status.
     */
    private fun emitCardErrorEmitter(flow : TransactionFlow, errorCode : CardErrorCode, emitter : ObservableEmitter<DccSelection>) {
        ScanError().setErrorCode(errorCode).setMessage(errorCode.name).also {error ->
            val handler = object : GenericAlertHandler.GenericAlertHandlerStub() {
                override fun onAlertAcknowledged() {
                    if(!emitter.isDisposed){
                        emitter.onNext(DccSelection(EventType.TRY_AGAIN, DccSelection.Status.OK))
                        emitter.onComplete()
                    }
                }
            }
            flow.secureDevice.showError(error, handler)
        }
    }

    companion object{
        /**
         * Base backoff in milliseconds, doubled per retry in connectRetry.
         */
        private const val RETRY_BACKOFFS = 500L
        /**
         * Highest retry count connectRetry accepts.
         */
        private const val MAX_RETRY_TIMES = 3
    }

    /**
     * Handles every event that is not a prompt. The default passes the event through unchanged.
     * The property is read for each event, so a replacement affects events that arrive after it is
     * set.
     */
    var transitionHandler : (event : CardEvent) -> Observable<CardEvent> = { Observable.just(it) }
}
