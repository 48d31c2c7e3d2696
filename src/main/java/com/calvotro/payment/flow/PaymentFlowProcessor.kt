package com.calvotro.payment.flow

import com.calvotro.common.log.Logger
import com.calvotro.core.CardType
import com.calvotro.core.codec.tlv.ber.Tlv
import com.calvotro.device.DeviceChecks
import com.calvotro.emv.card.CardDataFactory
import com.calvotro.emv.ctls.kernel.OnlineResponse
import com.calvotro.emv.ctls.kernel.event.ReaderEvent
import com.calvotro.emv.ctls.kernel.result.Candidate
import com.calvotro.emv.ctls.kernel.result.ErrorIndication
import com.calvotro.emv.ctls.kernel.result.ExitCondition
import com.calvotro.emv.ctls.kernel.result.KernelResult
import com.calvotro.emv.transaction.response.KernelType
import com.calvotro.emv.transaction.response.OutcomeStatus
import com.calvotro.payment.api.error.PaymentStatusException
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.CardDetected
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.api.model.CardReadConfig
import com.calvotro.payment.api.model.CardReadResult
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.EbtCardResult
import com.calvotro.payment.model.EventType
import com.calvotro.payment.api.model.PaymentAccount
import com.calvotro.payment.api.model.ReadInterface
import com.calvotro.payment.api.model.ReadRequest
import com.calvotro.payment.model.RemoveCardEvent
import com.calvotro.payment.api.model.ResponseField
import com.calvotro.payment.api.model.StatusEvent
import com.calvotro.payment.model.SwipeCardData
import com.calvotro.payment.api.model.TransactionType
import com.calvotro.payment.api.request.PaymentRequest
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import java.math.BigInteger
import java.util.Arrays
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal val ttqSelector: (Tlv) -> ByteArray = { tlv ->
    tlv.find(40806).value
}

internal fun onlineResponseHandler(
    processor: PaymentFlowProcessor,
    request: PaymentRequest,
    response: OnlineResponse
): (Boolean) -> SingleSource<KernelResult> = { goOnline ->
    if (goOnline) {
        // This path needs authorizationResponse to be set, otherwise the !! throws.
        processor.ctlsService.completeOnline(
            request,
            response,
            processor.authorizationResponse!!.getField(ResponseField.ISSUER_DATA_ENCAPSULATION)
        )
    } else {
        // Any response code other than the approved code counts as declined, including one of a
        // different length.
        val outcome = if (Arrays.equals(response.responseCode, OnlineResponse.APPROVED_CODE)) OutcomeStatus.APPROVED else OutcomeStatus.DECLINED
        val tlv = Tlv.root().add(Tlv(208, byteArrayOf(outcome.code)))
        Single.just(KernelResult(tlv))
    }
}

internal fun swipeEventHandler(
    processor: PaymentFlowProcessor,
    request: PaymentRequest,
    readRequest: ReadRequest,
    account: PaymentAccount?
): (ReaderEvent) -> CardEvent = { event ->
    val eventTlv = event.tlvData
    processor.transactionTlv!!.add(eventTlv)
    processor.transactionTlv!!.add(Tlv(14666828, BigInteger.valueOf(request.transaction.amount).toByteArray()))
    if (processor.transactionTlv!!.search(40761, 1) != null && processor.fallbackIndicator != null) {
        processor.transactionTlv!!.remove(40761)
        processor.transactionTlv!!.add(Tlv(40761, byteArrayOf(-128)))
    }
    processor.statusMessage = null
    val swipeData = CardDataFactory.create(
        CardData.EntryMode.SWIPE,
        processor.transactionTlv!!,
        PaymentFlowProcessor.SessionTransactionInfo(event.trackData, processor.transactionType, processor.amounts, processor.terminalInfo),
        true,
        processor.cardType
    )!! as SwipeCardData
    // results are not used
    processor.applications.values
    processor.terminalConfig()
    processor.merchantConfig()
    processor.sessionId
    if (swipeData.details.referenceId == null) {
        // The processor's reference id is used only when the card data carries none.
        swipeData.details.referenceId = processor.referenceId
    }
    processor.stopReader()
    processor.clearDisplay()
    if (processor.cardType == CardType.EBT &&
        (processor.transactionType == TransactionType.SALE || processor.transactionType == TransactionType.AUTH)) {
        // EBT sale and auth are refused on customer-only devices. Other EBT types take the general
        // result below.
        if (DeviceChecks.hasFeature(processor.context, DeviceChecks.DeviceFeature.CUSTOMER_ONLY)) {
            throw PaymentStatusException(
                CardStatusCode.xC7_EBT_CARD_NOT_ALLOWED.code,
                CardStatusCode.xC7_EBT_CARD_NOT_ALLOWED.message
            )
        }
        EbtCardResult(swipeData)
    } else {
        CardReadResult<CardData>(swipeData, CardReadResult.FallbackType.N_A)
    }
}

internal fun transactionStarter(
    resultRef: AtomicReference<KernelResult>,
    processor: PaymentFlowProcessor,
    request: PaymentRequest,
    candidateRef: AtomicReference<Candidate>
): (Boolean) -> SingleSource<KernelResult> = starter@{ hasResult ->
    if (hasResult) {
        // A stored result is used once. It is cleared so the next call goes to the kernel.
        val result = resultRef.get()
        resultRef.set(null)
        return@starter Single.just(result)
    }
    if (processor.selectedApplication == null) {
        // With no application selected, the transaction starts with candidate index 0.
        return@starter processor.ctlsService.performTransaction(request, 0, null)
    }
    // The chosen candidate is kept so that SELECT_NEXT can remove it from the list.
    processor.selectCandidate().flatMap { candidate ->
        candidateRef.set(candidate)
        processor.ctlsService.performTransaction(request, candidate.index, null)
    }
}

internal fun contactlessResultHandler(
    outcomeHandled: AtomicBoolean,
    processor: PaymentFlowProcessor,
    cardDetectedSent: AtomicBoolean,
    parameters: Map<String, String>,
    readConfig: CardReadConfig,
    finalSelectEnabled: Boolean,
    request: PaymentRequest,
    candidateRef: AtomicReference<Candidate>
): (KernelResult) -> ObservableSource<CardEvent> = handler@{ result ->
    outcomeHandled.set(false)
    when (result.outcome) {
        OutcomeStatus.N_A -> when (result.exitCondition) {
            ExitCondition.EC_CTLSS_EVENT_GET_CANDIDATE_LIST -> {
                processor.updateCandidates(ArrayList(result.candidates))
                outcomeHandled.set(true)
                // Setting this stops a later REMOVE_CARD or final outcome from emitting a second
                // CardDetected.
                cardDetectedSent.set(true)
                Observable.just<CardEvent>(CardDetected(ReadInterface.CONTACTLESS))
                    .concatWith(processor.performSelection(parameters, readConfig.readOptions))
            }
            ExitCondition.EC_CTLSS_EVENT_REMOVE_CARD -> {
                // The card-detected event is emitted only if it was not sent yet
                Single.fromCallable { cardDetectedSent.get() }
                    .filter { !it }
                    .flatMapObservable { Observable.just<CardEvent>(CardDetected(ReadInterface.CONTACTLESS)) }
                    .concatWith(Observable.just(RemoveCardEvent(ReadInterface.CONTACTLESS)))
                    .concatWith(Observable.just(CardEvent(EventType.DETECT_COMPLETE)))
            }
            ExitCondition.EC_CTLSS_EVENT_COLLISION_DETECTED ->
                Observable.error<CardEvent>(PaymentStatusException(
                    CardStatusCode.x19_PRESENT_ONE_CARD_ONLY.code,
                    CardStatusCode.x19_PRESENT_ONE_CARD_ONLY.message
                ))
            ExitCondition.EC_CTLSS_EVENT_GET_FINAL_SELECT_FCI -> {
                Logger.debug(processor, "SCA: In breakout for 'get final select'")
                outcomeHandled.set(true)
                // When final select is disabled, the flow completes without events.
                if (finalSelectEnabled) processor.handleFinalSelect(request, result).toObservable() else Observable.empty<CardEvent>()
            }
            else -> {
                val message = String.format("Invalid ExitCondition at handleContactlessFlow: %s", result.exitCondition)
                Observable.error<CardEvent>(ProcessingException(message))
            }
        }
        OutcomeStatus.END_APPLICATION -> {
            if (result.exitCondition == ExitCondition.EC_CTLSS_EVENT_SEE_PHONE) {
                outcomeHandled.set(true)
                // The timer only delays completion by two seconds and emits no events of its own.
                return@handler Observable.just<CardEvent>(StatusEvent(CardStatusCode.x20_SEE_PHONE))
                    .concatWith(Observable.timer(2L, TimeUnit.SECONDS).flatMap { Observable.empty<CardEvent>() })
            }
            val statusCode = processor.statusCodeFor(result)
            if (CardStatusCode.x21_PRESENT_CARD_AGAIN.code == statusCode.code) {
                // The card may be presented again a limited number of times
                if (processor.presentCardRetries < 3) {
                    processor.presentCardRetries = processor.presentCardRetries + 1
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
            if (result.hasErrorIndication) {
                val errorIndication = result.errorIndication!!
                // A PayPass card that does not support magstripe is reported with the declined
                // message instead of its own status code.
                if (errorIndication.l2Error == ErrorIndication.L2Error.MAGSTRIPE_NOT_SUPPORTED && result.kernelType == KernelType.PAYPASS) {
                    return@handler Observable.error<CardEvent>(ProcessingException(CardStatusCode.x07_DECLINED.message))
                }
            }
            Observable.error<CardEvent>(PaymentStatusException(statusCode.code, statusCode.message))
        }
        OutcomeStatus.SELECT_NEXT -> {
            // The candidate that led to SELECT_NEXT is dropped only if one was selected and
            // recorded. Selection then runs again over the remaining candidates.
            if (processor.selectedApplication != null && candidateRef.get() != null) {
                processor.selectedApplication = null
                processor.removeCandidate(candidateRef.get()!!.applicationId)
            }
            outcomeHandled.set(true)
            processor.performSelection(parameters, readConfig.readOptions)
        }
        OutcomeStatus.TRY_AGAIN, OutcomeStatus.TRY_ANOTHER_INTERFACE -> {
            val statusCode = processor.statusCodeFor(result)
            Observable.error<CardEvent>(PaymentStatusException(statusCode.code, statusCode.message))
        }
        OutcomeStatus.DECLINED, OutcomeStatus.APPROVED, OutcomeStatus.ONLINE_REQUEST -> {
            // The result reaches the processor before the remove and complete events are emitted.
            processor.onKernelResult(result)
            Single.fromCallable { cardDetectedSent.get() }
                .filter { !it }
                .flatMapObservable { Observable.just<CardEvent>(CardDetected(ReadInterface.CONTACTLESS)) }
                .concatWith(Observable.just(RemoveCardEvent(ReadInterface.CONTACTLESS)))
                .concatWith(Observable.just(CardEvent(EventType.DETECT_COMPLETE)))
        }
        else -> {
            val message = String.format("Invalid outcome at handleContactlessFlow stage: %s", result.outcome.toString())
            Observable.error<CardEvent>(ProcessingException(message))
        }
    }
}

internal val isNonSaleTransaction: (TransactionType?) -> Boolean = { type ->
    when (type) {
        TransactionType.DATA, TransactionType.BALANCE, TransactionType.AUTH, TransactionType.CASH_ADVANCE -> true
        else -> false
    }
}

internal fun cancelEventHandler(
    processor: PaymentFlowProcessor,
    request: PaymentRequest
): (ReaderEvent) -> ObservableSource<CardEvent> = { event ->
    if (event.type == ReaderEvent.Type.CANCEL_PRESSED) {
        // Only the cancel key cancels. All other reader events are ignored.
        processor.cancelTransaction(request).toObservable()
    } else {
        Observable.empty<CardEvent>()
    }
}
