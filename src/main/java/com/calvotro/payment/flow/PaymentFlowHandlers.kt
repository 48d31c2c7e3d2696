/*
 * Builds the handlers that a payment flow calls with the gateway's online answer and with a reader
 * swipe event, each working on the shared PaymentFlowProcessor. The online handler either defers
 * to the transaction service's online completion or builds a local approved or declined result
 * from the response code. The swipe handler adds the event's TLV and the amount to the processor's
 * tags, builds swipe card data from them, stops the reader and clears the display, then returns an
 * EBT or plain card-read result.
 */
package com.calvotro.payment.flow

// Out of the build (see README): the handlers of the reader's swipe events and of the gateway's
// online answer. Nothing hands the flow either (PaymentOperations has no reader-event or online
// completion entry), and the names they use (PaymentRequest, ReadRequest, OnlineResponse,
// completeOnline, the card-data session info) stand nowhere in the project.

import com.calvotro.core.CardType2
import com.calvotro.core.tlv.Tlv
import com.calvotro.device.DeviceChecks
import com.calvotro.emv.card.CardDataFactory
import com.calvotro.emv.ctls.kernel.event.ReaderEvent
import com.calvotro.emv.transaction.response.OutcomeStatus
import com.calvotro.emv.transaction.response.TransactionResult2
import com.calvotro.payment.api.error.PaymentStatusException
import com.calvotro.payment.api.model.CardReadResult
import com.calvotro.payment.api.model.PaymentAccount
import com.calvotro.payment.api.model.ReadRequest
import com.calvotro.payment.api.model.ResponseField
import com.calvotro.payment.api.request.PaymentRequest
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.EbtCardResult
import com.calvotro.payment.model.SwipeCardData
import com.calvotro.payment.model.TransactionType2
import io.reactivex.Single
import io.reactivex.SingleSource
import java.math.BigInteger
import java.util.Arrays

/**
 * The returned function decides per call: true needs processor.authorizationResponse to be set, or
 * the !! throws.
 */
internal fun onlineResponseHandler(
    processor: PaymentFlowProcessor,
    request: PaymentRequest,
    response: OnlineResponse
): (Boolean) -> SingleSource<TransactionResult2> = { goOnline ->
    if (goOnline) {
        processor.transactionService.completeOnline(
            request,
            response,
            processor.authorizationResponse!!.getField(ResponseField.ISSUER_DATA_ENCAPSULATION)
        )
    } else {
        // Arrays.equals compares contents, so any other code, including a different length, gives
        // DECLINED.
        val outcome = if (Arrays.equals(response.responseCode, OnlineResponse.APPROVED_CODE)) OutcomeStatus.APPROVED else OutcomeStatus.DECLINED
        // The result carries one child TLV whose single byte is the outcome's code.
        val tlv = Tlv.newComposite().addChild(Tlv(208, byteArrayOf(outcome.code)))
        Single.just(TransactionResult2(tlv))
    }
}

/**
 * Each call adds children to processor.tlvTags, which must already be set; for example, amount 255
 * is added as the two bytes 0x00 0xFF, because BigInteger.toByteArray keeps a sign byte.
 */
internal fun swipeEventHandler(
    processor: PaymentFlowProcessor,
    request: PaymentRequest,
    readRequest: ReadRequest,
    account: PaymentAccount?
): (ReaderEvent) -> CardEvent = { event ->
    val eventTlv = event.tlvData
    processor.tlvTags!!.addChild(eventTlv)
    processor.tlvTags!!.addChild(Tlv(14666828, BigInteger.valueOf(request.transaction.amount).toByteArray()))
    if (processor.tlvTags!!.findNth(40761, 1) != null && processor.fallbackRequired) {
        // Removing before adding leaves one copy of the tag, not two.
        processor.tlvTags!!.removeChild(40761)
        processor.tlvTags!!.addChild(Tlv(40761, byteArrayOf(-128)))
    }
    processor.statusMessage = null
    val swipeData = CardDataFactory.create(
        CardData.EntryKind.SWIPE,
        processor.tlvTags!!,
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
        // A reference id already read from the card is kept.
        swipeData.details.referenceId = processor.referenceId
    }
    processor.stopReader()
    processor.clearDisplay()
    if (processor.cardType == CardType2.EBT &&
        (processor.transactionType == TransactionType2.SALE || processor.transactionType == TransactionType2.AUTH)) {
        // EBT sale or auth on a device with the CUSTOMER_ONLY feature fails after the reader has
        // already been stopped.
        if (DeviceChecks.isFeatureSupported(processor.context, DeviceChecks.DeviceFeature.CUSTOMER_ONLY)) {
            throw PaymentStatusException(
                CardStatusCode.xC7_EBT_CARD_NOT_ALLOWED.code,
                CardStatusCode.xC7_EBT_CARD_NOT_ALLOWED.message
            )
        }
        EbtCardResult(swipeData)
    } else {
        // Every non-EBT card, and EBT with other transaction types, ends here with no fallback.
        CardReadResult<CardData>(swipeData, CardReadResult.FallbackType.N_A)
    }
}
