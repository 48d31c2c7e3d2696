/*
 * Runs a card payment as an RxJava stream of card events. process watches session states, runs
 * sessionFlow for each one on the io scheduler, and merges their events. sessionFlow loads device
 * config, regional processor, merchant and tip policy, sends a detect request, and turns each
 * returned event into follow-up requests for debit, read, DCC or BIN info. A shared
 * AtomicReference marks a session that was cleared because another device's session appeared, so
 * that session's next detect error ends its stream quietly. Many suspend calls are bridged with
 * runBlocking and block the thread they run on.
 */
package com.calvotro.payment.factory

import com.calvotro.bluetooth.device.security.TipPolicy
import com.calvotro.common.logging.Logger2
import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.model.AlertSound
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.CardDetected
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.CashbackRequest
import com.calvotro.payment.model.CvvMode
import com.calvotro.payment.model.DccParam
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.model.DetectParam
import com.calvotro.payment.model.EnablementMode
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.GlobalBinInfoParam
import com.calvotro.payment.model.GlobalBinProcessingInfo
import com.calvotro.payment.model.ReadParam
import com.calvotro.payment.model.RegionalProcessor
import com.calvotro.payment.model.RequestDccEvent
import com.calvotro.payment.model.ResultWrapper
import com.calvotro.payment.model.SelectAppEvent
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.PaymentOperations.DccRateInfo
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.sdk.v3.payments.CashAdvanceCustomerIdentification
import com.calvotro.sdk.v3.payments.DCCInfo

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicReference

import javax.inject.Inject

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.rx2.rxCompletable

import org.reactivestreams.Publisher

/**
 * Holds only its injected collaborators; all per-payment state lives in the locals and the
 * AtomicReference that each process call creates.
 */
class PaymentProcessor @Inject constructor(
    val paymentGateway: PaymentOperations,
    val sessionLifecycle: SessionLifecycle,
    val secureTimeApi: SecureTimeApi,
    val emvKernelFacade: PaymentGateway,
    val paramResolver: ParamResolver,
    val taxService: TaxService
) {

    /**
     * Returns one merged stream of events for every session state the lifecycle emits during this
     * payment. Only amount, type, swipe modes, the three allow flags, customerId and
     * cashAdvanceCustomer are passed on to sessionFlow.
     */
    fun process(
        amount: Long,
        transactionType: TransactionType2,
        swipeModes: List<SwipeMode>,
        allowCashback: Boolean,
        allowDebit: Boolean,
        allowDcc: Boolean,
        customerId: String?,
        cashAdvanceCustomer: CashAdvanceCustomerIdentification?,
        cashbackFlag: Boolean?,
        tipInfo: String?,
        baseAmount: Long?,
        feeAmount: Long?,
        forceOffline: Boolean
    ): Observable<CardEvent> {
        // All sessions of this one process call share this reference. The CARD_DETECTED branch
        // sets it just before clearing a session, and the detect error handler reads it and resets
        // it to null.
        val sessionRef = AtomicReference<SessionContext?>()

        // The only thing runBlocking waits for here is the chain being built. Nothing runs until
        // the caller subscribes to the returned Observable.
        return runBlocking {
            // If the state flow completes without emitting a session, the stream fails with
            // PaymentException. Parallel rails run each session's flow on the io scheduler, and
            // sequential merges the rails back into one stream, so events from different sessions
            // can interleave.
            sessionLifecycle
                .observeState()
                .asObservable()
                .switchIfEmpty(
                    Observable.error { PaymentException() }
                )
                .toFlowable(io.reactivex.BackpressureStrategy.BUFFER)
                .parallel()
                .runOn(Schedulers.io())
                .flatMap { session ->
                    sessionFlow(
                        session,
                        amount,
                        transactionType,
                        swipeModes,
                        allowCashback,
                        allowDebit,
                        allowDcc,
                        customerId,
                        cashAdvanceCustomer,
                        sessionRef
                    )
                }
                .sequential()
                .toObservable()
        }

    }

    /**
     * Requires session.header to be a BleDeviceInfo. Any other header type throws
     * ClassCastException inside the caller's flatMap, which fails the whole stream.
     */
    private fun sessionFlow(
        session: SessionContext,
        amount: Long,
        transactionType: TransactionType2,
        swipeModes: List<SwipeMode>,
        allowCashback: Boolean,
        allowDebit: Boolean,
        allowDcc: Boolean,
        customerId: String?,
        cashAdvanceCustomer: CashAdvanceCustomerIdentification?,
        sessionRef: AtomicReference<SessionContext?>
    ): Publisher<CardEvent> {

        // These blocking calls run in order on the io rail thread, and each later call needs an
        // earlier result. The terminal params come from the fetched header and feed both the
        // resolver and the kernel. The merchant is loaded by device id, and the tip policy is
        // derived from that merchant.
        val header = runBlocking {
            secureTimeApi.fetchKernelConfig((session.header as BleDeviceInfo).deviceId)
        }
        val terminalParams = header.terminalParams
        val regionalProcessor = runBlocking {
            paramResolver.resolveRegionalProcessor(terminalParams)
        }
        val kernelConfig = runBlocking {
            emvKernelFacade.submitParams(terminalParams)
        }
        val merchant = runBlocking {
            taxService.fetchMerchant((session.header as BleDeviceInfo).deviceId)
        }
        val tipPolicy = runBlocking {
            emvKernelFacade.submitTaxRate(merchant)
        }

        // The regional processor's settings supply the contactless read mode passed as ctlsMode.
        val effectiveReadMode = regionalProcessor
            .processorSettings
            .getSettings()

        // transarmorKeyId is null when the merchant has no transarmor key. dataReadMode is looked
        // up from customerId through CvvMode.Finder.
        val detectParam = DetectParam(
            amount = amount,
            type = transactionType,
            ctlsMode = effectiveReadMode,
            supportedModes = swipeModes,
            allowCashback = allowCashback,
            allowDebit = allowDebit,
            allowDcc = allowDcc,
            params = terminalParams,
            regionalProcessor = regionalProcessor,
            transarmorKeyId = merchant.transarmorKey?.id,
            dataReadMode = CvvMode.Finder.fromValue(customerId)
        )

        header.acquirerParameters
        header.acquirerParamsVersion
        header.tagsWhitelist

        // Every event from the detect request is mapped to zero or more downstream events by the
        // when block below.
        return paymentGateway
            .submitDetect(session, detectParam)
            // A session that was cleared for another one ends quietly instead of failing
            .onErrorResumeNext { error: Throwable ->
                if (sessionRef.getAndSet(null) == session)
                    // getAndSet(null) clears the mark in either case, so only the first error
                    // after a clear is swallowed. For example, if session A was cleared, the
                    // reference holds A, so A's detect error completes the stream empty and resets
                    // the reference to null. If the reference holds another session, the error
                    // still propagates.
                    Observable.empty()
                else
                    Observable.error(error)
            }
            .flatMap<CardEvent> { event ->

                when (event.type) {

                    // The card has been read by some entry mode. The branch below picks a
                    // follow-up by that mode, then also starts watching for other devices'
                    // sessions.
                    EventType.CARD_DETECTED -> {
                        val card = (event as CardDetected).swipeMode

                        when (card) {

                            // The detected event is emitted first, because startWith wraps the
                            // whole chain. Then cashback availability is checked, and its result
                            // counts toward debit only for SALE or AUTH. After that the debit
                            // request is submitted.
                            SwipeMode.SWIPE -> {

                                return@flatMap cashbackAvailability(
                                    merchant,
                                    tipPolicy
                                ).flatMapObservable { cashbackAllowed ->
                                    debitAvailability(
                                        terminalParams,
                                        cashbackAllowed &&
                                                (transactionType == TransactionType2.SALE ||
                                                        transactionType == TransactionType2.AUTH),
                                        regionalProcessor.processorStatus,
                                        transactionType,
                                        tipPolicy,
                                        cashAdvanceCustomer
                                    ).flatMapObservable { debitResult ->
                                        paymentGateway.submitDebit(session, debitResult)
                                    }.flatMap { result ->
                                        if (result.type == EventType.REQUEST_DCC) {
                                            // A REQUEST_DCC result goes to requestDcc with the
                                            // surcharge added to the amount. For example, 1000
                                            // plus an additionalChargeAmount of 150 gives 1150.
                                            result as RequestDccEvent
                                            requestDcc(
                                                session,
                                                terminalParams,
                                                regionalProcessor,
                                                cardBin = result.cardBin,
                                                amount = amount + result.additionalChargeAmount,
                                                transactionType
                                            )
                                        } else {
                                            // Every other debit result goes through handleCardPan,
                                            // which replaces a CARD_PAN with a BIN info request.
                                            handleCardPan(result, transactionType)
                                        }
                                    }
                                }.startWith(event)
                            }

                            // The card-inserted alert is sent to the kernel only after this
                            // one-event observable completes, which is after the event has been
                            // passed downstream.
                            SwipeMode.CONTACT -> {
                                Observable.just(event)
                                    .doOnComplete {
                                        runBlocking {
                                            emvKernelFacade.submitCardData(
                                                AlertSound.CARD_INSERTED
                                            )
                                        }
                                    }
                            }

                            else -> {
                                Observable.just(event)
                            }
                        }.flatMap { detected ->
                            // The event goes on at once, and any other session showing up clears this one
                            otherSessions(session)
                                .flatMapCompletable {
                                    // The mark is set before clearSession runs. Cancelling the
                                    // payment may make the detect stream fail, and the error
                                    // handler needs the mark to recognize this session.
                                    sessionRef.set(session)
                                    // Cancels this session's payment, then disconnects the
                                    // lifecycle. This happens once for each state emitted with a
                                    // different device id.
                                    clearSession(session)
                                }
                                .toObservable<CardEvent>()
                                .startWith(detected)
                        }
                    }

                    // When no user selection is needed, the first AID is passed to submitAbort and
                    // its result replaces the event. An empty aids list would throw here.
                    EventType.SELECT_APP -> {
                       event as SelectAppEvent
                        val autoCandidate =
                            if (!event.requiresUserSelection()) {
                                val candidate =
                                    event.aids[0]
                                paymentGateway
                                    .submitAbort(candidate)
                                    .toObservable()
                            } else {
                                // When the user must pick an application, the event is passed on
                                // unchanged for the UI.
                                Observable.just<CardEvent>(event)
                            }

                        return@flatMap autoCandidate

                    }

                    // Builds the read parameters from cashback availability and the tip policy,
                    // submits the read, and routes each result the same way as the swipe path
                    // does.
                    EventType.DETECT_COMPLETE -> {

                        readParam(
                            merchant,
                            regionalProcessor,
                            transactionType,
                            terminalParams,
                            tipPolicy
                        ).flatMapObservable { readParam ->
                            val enabled = kernelConfig != null
                            paymentGateway.submitRead(session, readParam)
                        }.flatMap { result ->
                            when (result.type) {
                                EventType.REQUEST_DCC -> {
                                    result as RequestDccEvent
                                    requestDcc(
                                        session,
                                        terminalParams,
                                        regionalProcessor,
                                        cardBin = result.cardBin,
                                        amount = amount + result.additionalChargeAmount,
                                        transactionType
                                    )
                                }

                                else -> handleCardPan(result, transactionType)
                            }
                        }
                    }

                    // A CARD_PAN that arrives straight from detect is handled like one from a
                    // debit or read result.
                    EventType.CARD_PAN -> {
                        handleCardPan(event, transactionType)
                    }

                    // The same surcharge-adjusted amount is used as on the swipe and read paths.
                    EventType.REQUEST_DCC -> {
                        event as RequestDccEvent
                        requestDcc(
                            session,
                            terminalParams,
                            regionalProcessor,
                            cardBin = event.cardBin,
                            amount = amount + event.additionalChargeAmount,
                            transactionType
                        )
                    }

                    else -> Observable.just(event)
                }
            }
            .toFlowable(BackpressureStrategy.BUFFER)
    }

    /**
     * The stream never filters itself out of the state flow. It emits every later state whose
     * device id differs from this session's, for as long as the lifecycle's state flow keeps
     * emitting.
     */
    private fun otherSessions(session: SessionContext): Observable<SessionContext> =
        sessionLifecycle
            .observeState()
            .asObservable()
            .filter { (it.header as BleDeviceInfo).deviceId != (session.header as BleDeviceInfo).deviceId }

    /**
     * A CARD_PAN event is always replaced by the result of a BIN info request that carries false
     * and an empty GlobalBinProcessingInfo. isBlockingPan only decides whether that request is
     * built inside runBlocking. Every other event type passes through unchanged.
     */
    private fun handleCardPan(
        event: CardEvent,
        transactionType: TransactionType2
    ): Observable<CardEvent> =
        Observable.just(event).flatMap<CardEvent> {
            if (event.type == EventType.CARD_PAN && paymentGateway.isBlockingPan(transactionType)) {
                runBlocking {
                    paymentGateway
                        .submitBinInfo(GlobalBinInfoParam(false, GlobalBinProcessingInfo()))
                        .toObservable()
                }
            } else if (event.type == EventType.CARD_PAN) {
                paymentGateway
                    .submitBinInfo(GlobalBinInfoParam(false, GlobalBinProcessingInfo()))
                    .toObservable()
            } else {
                Observable.just(event)
            }
        }

    /**
     * The check is deferred. checkCashback runs, and blocks, each time the Single is subscribed.
     */
    private fun cashbackAvailability(
        merchant: Merchant,
        tipPolicy: TipPolicy?
    ): Single<Boolean> =
        Single.fromCallable { checkCashback(tipPolicy, merchant) }

    /**
     * Cashback is enabled in ReadParam only for SALE when cashback is available. A null tip policy
     * sets both the cashback-disabled flag and the force-offline flag to false.
     */
    private fun readParam(
        merchant: Merchant,
        regionalProcessor: RegionalProcessor,
        transactionType: TransactionType2,
        terminalParams: Map<String, String>,
        tipPolicy: TipPolicy?
    ): Single<ReadParam> =
        cashbackAvailability(merchant, tipPolicy)
            .map { cashbackAllowed ->
                ReadParam(
                    transactionType,
                    transactionType == TransactionType2.SALE && cashbackAllowed,
                    terminalParams,
                    regionalProcessor,
                    merchant.tenders,
                    tipPolicy?.isCashBackDisabled() == true,
                    tipPolicy != null && tipPolicy.shouldForceOfflinePayment()
                )
            }

    /**
     * The work is deferred, as in cashbackAvailability. resolveDebit runs blocking on the
     * subscribing thread at subscription time.
     */
    private fun debitAvailability(
        terminalParams: Map<String, String>,
        cashbackAllowed: Boolean,
        processorInfo: TerminalProcessor,
        transactionType: TransactionType2,
        tipPolicy: TipPolicy?,
        cashAdvanceCustomer: CashAdvanceCustomerIdentification?
    ): Single<DebitResult> {

        return Single.fromCallable {

            runBlocking {
                resolveDebit(
                    terminalParams,
                    transactionType,
                    tipPolicy,
                    processorInfo,
                    cashbackAllowed,
                    cashAdvanceCustomer
                )
            }
        }
    }

    /**
     * Reloads the merchant and tip policy. The shortcut applies when DCC is forced, or when it is
     * capable and not blocked. In that case the kernel facade's close() is called, and only if it
     * returns true on a SALE is the payment status for this BIN and amount emitted as one event.
     * Otherwise a DCC request is submitted to the gateway.
     */
    private fun requestDcc(
        session: SessionContext,
        terminalParams: Map<String, String>,
        regionalProcessor: RegionalProcessor,
        cardBin: String,
        amount: Long,
        transactionType: TransactionType2
    ): Observable<CardEvent> =
        runBlocking {

            val merchant = taxService.fetchMerchant("")
            val tipPolicy = emvKernelFacade.submitTaxRate(merchant)

            if (tipPolicy.isDccForced() || (tipPolicy.isDccCapable() && !tipPolicy.isDccBlocked())) {
                // Because && short-circuits left to right, close() runs whenever the policy check
                // passes, even for transaction types other than SALE.
                if (emvKernelFacade.close() && transactionType == TransactionType2.SALE) {
                    return@runBlocking Observable.just<CardEvent>(
                        wrapResult(emvKernelFacade.fetchPaymentStatus(cardBin, amount))
                    )
                }
            }

            val dccInfo = DCCInfo()
                .setBaseAmount(0L)

            paymentGateway.submitDcc(
                session,
                DccParam(
                    dccInfo,
                    terminalParams,
                    regionalProcessor
                )
            ).toObservable()

        }

    /**
     * A tip policy that skips tips or disables cashback rules cashback out. A null policy does
     * not. Otherwise cashback is allowed when the loaded tax rates apply to the CASHBACK request,
     * or when the merchant's gateway API is "ipg" in any letter case.
     */
    private fun checkCashback(
        tipPolicy: TipPolicy?,
        merchant: Merchant
    ): Boolean = runBlocking {

        if (tipPolicy?.isTipSkipped() == true ||
            tipPolicy?.isCashBackDisabled() == true
        ) {
            Logger2.log(
                javaClass,
                "Cashback is disabled for the current transaction")
            return@runBlocking false
        }

        taxService.applyTaxRates(
            taxService.loadTaxRates(),
            CashbackRequest("CASHBACK", null, 2)) ||
                "ipg".equals(merchant.gatewayInfo.paymentGatewayApi, ignoreCase = true)}

    /**
     * Debit is ENABLED only when cashback is not disabled, DEBIT_ALLOWED parses to 1, and the type
     * is not AUTH. For example, "1" with SALE gives ENABLED, while "1" with AUTH, a missing key
     * (read as 0) or "2" give DISABLED. A non-numeric value throws NumberFormatException. A policy
     * that forces PIN entry overrides all of these with FORCED.
     */
    private suspend fun resolveDebit(
        terminalParams: Map<String, String>,
        transactionType: TransactionType2,
        tipPolicy: TipPolicy?,
        processorInfo: TerminalProcessor,
        cashbackAllowed: Boolean,
        cashAdvanceCustomer: CashAdvanceCustomerIdentification?
    ): DebitResult {
        val merchant = taxService.fetchMerchant("")
        val enablementMode =
            if (tipPolicy?.isCashBackDisabled() != true) {
                val allowedCount =
                    terminalParams["DEBIT_ALLOWED"]
                        ?.toInt()
                        ?: 0

                if (allowedCount == 1 &&
                    transactionType != TransactionType2.AUTH) {

                    EnablementMode.ENABLED
                } else {
                    EnablementMode.DISABLED
                }
            } else {
                EnablementMode.DISABLED
            }

        val shouldForcePin = tipPolicy?.shouldForcePinEntry() == true

        return if (shouldForcePin) {
            DebitResult(
                EnablementMode.FORCED,
                terminalParams,
                processorInfo,
                cashbackAllowed,
                cashAdvanceCustomer
                )
        } else {
            DebitResult(
                enablementMode,
                terminalParams,
                processorInfo,
                cashbackAllowed,
                cashAdvanceCustomer
                )
        }
    }

    /**
     * Runs in order. The lifecycle is disconnected only after the cancel completes, so if the
     * cancel fails, the disconnect is skipped and the error propagates.
     */
    fun clearSession(session: SessionContext): Completable {
        return paymentGateway.cancelPayment(session)
            .andThen(
                rxCompletable {
                    sessionLifecycle.disconnect()
                }
            )
    }

    /**
     * Wraps DCC rate info in a ResultWrapper so that requestDcc can emit it as a CardEvent.
     */
    fun wrapResult(dccRateInfo: DccRateInfo): ResultWrapper {
        return ResultWrapper(dccRateInfo)
    }
}
