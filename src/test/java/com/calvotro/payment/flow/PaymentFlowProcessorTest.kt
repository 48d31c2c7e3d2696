/*
 * Tests the card-reading rules of PaymentFlowProcessor with a scripted Reader in the kernel
 * service's place and fixed doubles for the PIN pad, the card rules and the terminal. Each test
 * queues kernel results in the order the flow will read them. It then drives a call such as
 * submitDetect, voidPayment, checkDcc or submitDebit, and checks the emitted events, the
 * CardStatusCode recovered from an error message, or the start requests the Reader recorded. The
 * flow keeps state between calls, such as failed tries, the selected AID and entryMode, and
 * several tests depend on that; JUnit makes a new instance per test, so this state starts fresh
 * each time.
 */
package com.calvotro.payment.flow

import org.robolectric.RuntimeEnvironment
import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.kernel.api.TransactionCategory
import com.calvotro.emv.kernel.api.service.SecureEntry
import com.calvotro.emv.kernel.transaction.pin.PinEntryResult
import com.calvotro.emv.transaction.AuthResponseCode
import com.calvotro.emv.transaction.CtlsSelectRequest
import com.calvotro.emv.transaction.CtlsService
import com.calvotro.emv.transaction.PinProcessResult
import com.calvotro.emv.transaction.response.ApplicationTemplate
import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.emv.transaction.response.InterfaceType
import com.calvotro.emv.transaction.response.OutcomeStatus
import com.calvotro.emv.transaction.response.TransactionResult2
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.api.model.SecureBoard
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.card.transaction.PaymentService
import com.calvotro.payment.engine.EventBus
import com.calvotro.payment.model.Account
import com.calvotro.payment.model.AccountPinResult
import com.calvotro.payment.model.AccountSelectEvent
import com.calvotro.payment.model.AidBreakMode
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.CardDetected
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.CashBackParam
import com.calvotro.payment.model.CvvMode
import com.calvotro.payment.model.DataFormat
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.model.DetectParam
import com.calvotro.payment.model.EnablementMode
import com.calvotro.payment.model.EncryptionFormat
import com.calvotro.payment.model.KeyLoadRequest
import com.calvotro.payment.model.KeyScheme
import com.calvotro.payment.model.RegionalProcessor
import com.calvotro.payment.model.RequestDccEvent
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import com.calvotro.terminal.TransactionConfig
import com.calvotro.terminal.checkout.events.DccSelectedEvent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.ArrayDeque

/** The read-card rules of the payment flow, through PaymentFlowProcessor with a reader double in CtlsService's place. */
@RunWith(RobolectricTestRunner::class)
class PaymentFlowProcessorTest {

    /** The reader: answers each read with the next queued kernel result and records the start requests. */
    private class Reader : CtlsService {
        /**
         * Reads come out first in, first out; poll()!! throws on an empty queue, so a test must
         * queue one result for every read the flow makes.
         */
        val reads = ArrayDeque<TransactionResult2>()
        /**
         * Filled only by processOutcome; the tests treat it as holding one request per detection,
         * with the fourth detection's request at index 3.
         */
        val starts = ArrayList<CtlsSelectRequest>()
        /**
         * Returned by selectAids; the checkDcc test swaps it to set the two tags the flow
         * compares.
         */
        var tags: Tlv = Tlv.newComposite()
        var resets = 0
        override fun abort(context: SessionContext) = Completable.complete()
        override fun setData(context: SessionContext, tlv: Tlv?) = Completable.complete()
        override fun startTransaction(context: SessionContext, transactionType: Int, tlv: Tlv?) = Single.just(reads.poll()!!)
        override fun startTransactionWithAids(context: SessionContext, transactionType: Int, aids: List<ApplicationTemplate>, tlv: Tlv?,
            vararg overrides: EcIndicator) = Single.just(reads.poll()!!)
        override fun processTransaction(context: SessionContext, arc: AuthResponseCode?, advanceFlow: Boolean) = Single.just(reads.poll()!!)
        override fun processPin(context: SessionContext, result: PinProcessResult?) = Single.just(reads.poll()!!)
        /**
         * Records the request and answers with a fixed contact pre-processing result without
         * touching the queue, so this call never consumes a queued read.
         */
        override fun processOutcome(context: SessionContext, request: CtlsSelectRequest?): Single<TransactionResult2> {
            starts.add(request!!)
            return Single.just(result(OutcomeStatus.N_A, EcIndicator.EC_CTLSS_EVENT_GET_PRE_PROCESSING_RESULT, InterfaceType.CONTACT, null))
        }
        override fun processOptions(context: SessionContext, options: PaymentService.Options) = Single.just(reads.poll()!!)
        override fun selectAids(context: SessionContext, aids: Array<Int>) = Single.just(tags)
        override fun readCard(context: SessionContext) = Single.just(reads.poll()!!)
        override fun clearSession(context: SessionContext) = Completable.complete()
        override fun getStatus(context: SessionContext) = Single.just(true)
        override fun reportRemoveCard(context: SessionContext) = Completable.complete()
        override fun processTransaction(context: SessionContext) = Single.just(Tlv.newComposite())
        override fun resetTerminal(context: SessionContext) = Completable.complete().doOnComplete { resets++ }
        override fun isReady(context: SessionContext) = Single.just(true)
        override fun shutdown(context: SessionContext) = Completable.complete()
    }

    /** The PIN pad: provisioned, intact, holding the format-0 PIN key; a PIN entry succeeds. */
    private val pinPad = object : SecureEntry {
        // getResponses never emits, so no PIN result arrives by that route in these tests.
        override fun getResponses(): Observable<PinEntryResult> = Observable.never()
        override fun fetchLegacyCryptoTags(session: SessionContext, request: KeyLoadRequest, includeTracks: Boolean) =
            Single.just(PinEntryResult(PinEntryResult.Status.SUCCESS))
        override fun getStatus(session: SessionContext) = Single.just(SecureBoard(0x06))
    }

    private val reader = Reader()
    private val bus = EventBus()
    private val session = stub<SessionContext>()
    /**
     * Accepts every card and transaction type, keeps all candidates, and asks for a break on
     * multiple AIDs with a 30000 ms timeout.
     */
    private val rules = object : PaymentGateway {
        override fun canProcess(cardType: com.calvotro.core.CardType2, txType: TransactionType2) = true
        override fun canProcessWithParams(cardType: com.calvotro.core.CardType2, txType: TransactionType2, params: Map<String, String>) = true
        override fun verifyResponse(data: ByteArray, txType: TransactionType2) = Pair(false, CardStatusCode.x00_N_A)
        override fun findAvailableCards(candidates: List<AidCandidate>, swipeMode: SwipeMode, params: Map<String, String>,
            txType: TransactionType2): List<AidCandidate> = ArrayList(candidates)
        override fun getSettings() = AidBreakMode.BREAK_ON_MULTIPLE_AIDS
        override fun getTimeoutMillis(params: Map<String, String>) = 30000L
    }
    /**
     * Not ready, with a DUKPT format 0 terminal state; processCommand throws if it is reached.
     */
    private val terminal = object : TerminalProcessor {
        override fun processCommand(command: String, info: com.calvotro.payment.model.SecEntryTypeInfo) = throw UnsupportedOperationException()
        override fun isReady(params: Map<String, String>) = false
        override fun buildTerminalState(params: Map<String, String>) =
            KeyLoadRequest(KeyScheme.DUKPT, DataFormat.FORMAT_0, EncryptionFormat.ENC_FORMAT_DEFAULT, 0)
    }
    private val region = object : RegionalProcessor {
        override val coreConfig = stub<com.calvotro.core.policy.PaymentPolicy>()
        override val processorSettings = rules
        override val processorStatus = terminal
    }
    private val flow = PaymentFlowProcessor(reader, pinPad, RuntimeEnvironment.getApplication(), bus, stub<TransactionConfig>())

    /**
     * A SALE for 1000 by default; the restart test expects this amount plus the cashback.
     */
    private fun detect(amount: Long = 1000L, params: Map<String, String> = emptyMap()) = DetectParam(amount, TransactionType2.SALE,
        AidBreakMode.BREAK_ON_MULTIPLE_AIDS, emptyList(), false, false, false, params, region, null, CvvMode.values()[0])

    /**
     * Reads the first byte of tag C7 in the request as a bit mask of interfaces, which the tests
     * check with and.
     */
    private fun interfaces(request: CtlsSelectRequest) = request.toTlv().findByTag(0xc7).value[0].toInt()

    @Test
    fun contactFailuresCountAsTriesAndThenDropContactless() {
        // A contact read ending with "try swipe or other card" is a failed try: the first two ask to try again,
        // the third gives the reader's code, and the next start request leaves contactless out.
        val codes = (1..3).map {
            // One queued result per try, so three detections consume three queued reads.
            reader.reads.add(endOnContact(CardStatusCode.x22_TRY_SWIPE_OR_OTHER_CARD))
            failure(flow.submitDetect(session, detect()))
        }
        assertEquals(listOf(CardStatusCode.x13_TRY_AGAIN, CardStatusCode.x13_TRY_AGAIN, CardStatusCode.x22_TRY_SWIPE_OR_OTHER_CARD), codes)
        // A bitwise check: the first start request still allows contactless.
        assertTrue(interfaces(reader.starts[0]) and InterfaceType.CL_ANY.code.toInt() != 0)
        reader.reads.add(endOnContact(CardStatusCode.x22_TRY_SWIPE_OR_OTHER_CARD))
        failure(flow.submitDetect(session, detect()))
        // After three failed contact tries, the fourth detection's request has neither contactless
        // bit.
        assertEquals(0, interfaces(reader.starts[3]) and (InterfaceType.CL_ANY.code.toInt() or InterfaceType.CL_TYPE_EMV.code.toInt()))
    }

    @Test
    fun contactlessPresentCardAgainIsRetriedThreeTimes() {
        // Four contactless tries: the first three ask to present the card again, and the fourth
        // gives CANNOT_READ_CARD.
        val codes = (1..4).map {
            reader.reads.add(result(OutcomeStatus.END_APPLICATION, null, InterfaceType.CL_TYPE_EMV, CardStatusCode.x21_PRESENT_CARD_AGAIN))
            failure(flow.submitDetect(session, detect()))
        }
        assertEquals(List(3) { CardStatusCode.x21_PRESENT_CARD_AGAIN } + CardStatusCode.xA1_CANNOT_READ_CARD, codes)
    }

    @Test
    fun chipCashbackRestartsContactOnlyWithTheTotalAndMagstripeOnlyRecordsIt() {
        // Leaves the flow with a detected contact card and the Visa AID selected.
        readContactCard()
        // The restart reads the card again, and the selected application is started: its data is then available.
        reader.reads.add(candidateList())
        reader.reads.add(result(OutcomeStatus.N_A, EcIndicator.EC_CNT_EVENT_APP_DATA_AVAILABLE, InterfaceType.CONTACT, null))
        val cashback = flow.voidPayment(session, CashBackParam(500L, emptyMap(), region)).test()
        cashback.awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertComplete()
        val restart = reader.starts.last()
        // 1500 is the detected 1000 plus the 500 cashback, which is also sent on its own as
        // amountOther.
        assertEquals(1500L, restart.amount)
        assertEquals(500L, restart.amountOther)
        assertEquals(TransactionCategory.TT_WITH_CASHBACK, restart.transactionType)
        // This is equality, not a bit test: the restart offers contact and nothing else.
        assertEquals(InterfaceType.CONTACT.code.toInt(), interfaces(restart))
        assertTrue(restart.resetFlag)

        val starts = reader.starts.size
        // With entryMode set to MAGSTRIPE, the cashback completes without adding a start request.
        flow.entryMode = InterfaceType.MAGSTRIPE
        // test() is checked at once, relying on voidPayment completing during subscription.
        flow.voidPayment(session, CashBackParam(300L, emptyMap(), region)).test().assertComplete()
        assertEquals(starts, reader.starts.size)
    }

    @Test
    fun dccIsOfferedOnlyWhenAllowedAndTheCurrenciesDiffer() {
        readContactCard()
        flow.setMaskedTrack("476173******0119")
        val allowed = mapOf("DCC_ALLOWED_ICC" to "1")
        // The two tags hold different values, which is the case where an offer is expected.
        reader.tags = Tlv.newComposite().addChild(Tlv(0x5f2a, byteArrayOf(0x08, 0x40))).addChild(Tlv(0x9f42, byteArrayOf(0x09, 0x78)))
        val offer = flow.checkDcc(session, true, allowed).test()
        // The offer is a single RequestDccEvent, and the stream stays open until a
        // DccSelectedEvent reaches the bus.
        assertTrue(offer.values().single() is RequestDccEvent)
        offer.assertNotComplete()
        bus.post(DccSelectedEvent(0L))
        offer.assertComplete()

        // Without DCC_ALLOWED_ICC set to 1, nothing is offered and the stream completes at once.
        flow.checkDcc(session, true, emptyMap()).test().assertNoValues().assertComplete()
        // With equal tag values there is no offer, even with DCC allowed.
        reader.tags = Tlv.newComposite().addChild(Tlv(0x5f2a, byteArrayOf(0x08, 0x40))).addChild(Tlv(0x9f42, byteArrayOf(0x08, 0x40)))
        flow.checkDcc(session, true, allowed).test().assertNoValues().assertComplete()
    }

    @Test
    fun accountChoiceFollowsTheDebitMode() {
        val enabled = flow.getAccountChoice(true, debit(EnablementMode.ENABLED)).test()
        // The order matters: credit is listed before debit.
        assertEquals(listOf(Account.CREDIT, Account.DEBIT), (enabled.values().single() as AccountSelectEvent).accounts)
        // A forced debit with a false first argument fails with an error whose message contains
        // the PIN-not-allowed message.
        flow.getAccountChoice(false, debit(EnablementMode.FORCED)).test()
            .assertError { it is ProcessingException && it.message!!.contains(CardStatusCode.xA8_PIN_ENTRY_NOT_ALLOWED_ERROR.message) }
    }

    @Test
    fun aSwipeWithOneAccountGoesStraightToItsPinStep() {
        // One account is submitted at once; the account listener, merged in ahead of it, still gets it.
        readSwipe("4761739001010119=25121011143804400")
        val events = flow.submitDebit(session, debit(EnablementMode.DISABLED)).test()
        // Any error is rethrown as an AssertionError, so the test reports the cause.
        events.awaitDone(5, java.util.concurrent.TimeUnit.SECONDS); events.errors().forEach { throw AssertionError(it) }
        // With debit disabled, the single account is CREDIT.
        val pin = events.values().single() as AccountPinResult
        assertEquals(Account.CREDIT, pin.account)
    }

    @Test
    fun aChipCardSwipedWhileTriesRemainIsRefused() {
        readSwipe("4761739001010119=25122211143804400")
        flow.submitDebit(session, debit(EnablementMode.DISABLED)).test()
            .assertError { it is ProcessingException && it.code == CardStatusCode.x0B_INSERT_CARD.code }
    }

    /**
     * Queues the candidate list for the detection and fails on any error, then sets selectedAid
     * itself instead of going through application selection.
     */
    private fun readContactCard() {
        reader.reads.add(candidateList())
        val events = flow.submitDetect(session, detect()).test()
        // There is no awaitDone here, so this relies on the detection emitting during
        // subscription.
        events.errors().forEach { throw AssertionError(it) }
        assertTrue(events.values().any { it is CardDetected })
        flow.selectedAid = AidCandidate("VISA", visa, false)
    }

    private val visa = byteArrayOf(0xa0.toByte(), 0, 0, 0, 3, 0x10, 0x10)

    /** A contact read that stops for application selection, offering one Visa application. */
    private fun candidateList() = TransactionResult2(result(OutcomeStatus.N_A, EcIndicator.EC_CNT_EVENT_GET_CANDIDATE_LIST, InterfaceType.CONTACT,
        null).responseRecord.addChild(Tlv(0xe7).addChild(Tlv(0x61).addChild(Tlv(0x4f, visa))).addChild(Tlv(0x9f06, visa))
        .addChild(Tlv(0xda, byteArrayOf(1)))))

    /**
     * Queues an online-request result on the magstripe interface that carries the track in 5F22 as
     * bytes, then runs a detection whose outcome the callers do not check.
     */
    private fun readSwipe(track2: String) {
        val swipe = Tlv.newComposite().addChild(Tlv(0xd0, byteArrayOf(OutcomeStatus.ONLINE_REQUEST.code)))
            .addChild(Tlv(0xc7, byteArrayOf(InterfaceType.MAGSTRIPE.code))).addChild(Tlv(0x5f22, track2.toByteArray()))
        reader.reads.add(TransactionResult2(swipe))
        flow.submitDetect(session, detect()).test()
    }

    /**
     * A debit decision with no params and the fake terminal; only the mode varies between tests.
     */
    private fun debit(mode: EnablementMode) = DebitResult(mode, emptyMap(), terminal, false, null)

    private fun endOnContact(code: CardStatusCode) = result(OutcomeStatus.END_APPLICATION, null, InterfaceType.CONTACT, code)

    /**
     * Waits up to five seconds, requires exactly one error, and maps it back to the CardStatusCode
     * whose message matches.
     */
    private fun failure(events: Observable<CardEvent>): CardStatusCode {
        val error = events.test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).errors().single()
        // Codes sharing a message resolve to the first in declaration order; an unmatched message
        // fails with the error itself.
        return CardStatusCode.values().firstOrNull { error.message == it.message } ?: throw AssertionError(error)
    }

    companion object {
        /** A kernel result: outcome (D0), exit condition (D2), interface (C7) and a UI message (D5). */
        fun result(outcome: OutcomeStatus, status: EcIndicator?, interfaceType: InterfaceType?, message: CardStatusCode?): TransactionResult2 {
            // D0 is always present; D2, C7 and D5 are added only when their argument is non-null.
            val tlv = Tlv.newComposite().addChild(Tlv(0xd0, byteArrayOf(outcome.code)))
            if (status != null) tlv.addChild(Tlv(0xd2, byteArrayOf(status.code)))
            if (interfaceType != null) tlv.addChild(Tlv(0xc7, byteArrayOf(interfaceType.code)))
            // The message code is followed by three zero bytes, which gives a four-byte D5 value.
            if (message != null) tlv.addChild(Tlv(0xd5, byteArrayOf(message.code, 0, 0, 0)))
            return TransactionResult2(tlv)
        }

        /**
         * Every method answers false, 0 or null according to its return type, which is enough for
         * doubles whose calls the tests ignore.
         */
        inline fun <reified T> stub(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            when (m.returnType) { Boolean::class.javaPrimitiveType -> false; Int::class.javaPrimitiveType -> 0; else -> null }
        } as T
    }
}
