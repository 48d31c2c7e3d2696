/*
 * Checks that PaymentProcessor.process starts a reader detection and then runs the debit, read or
 * DCC step that the reader's event calls for, and what each step is sent. readCard wires a
 * processor to a fake PaymentOperations whose submitDetect replays the given reader events, while
 * submitDebit and submitRead answer with one CARD_PAN event. run collects every event process
 * emits. Assertions then read the arguments recorded under each call's name, taking the second one
 * as the step's parameter object.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.AidBreakMode
import com.calvotro.payment.model.CardDetected
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.DccParam
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.model.DetectParam
import com.calvotro.payment.model.EnablementMode
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.ReadParam
import com.calvotro.payment.model.RequestDccEvent
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import com.calvotro.sdk.v3.payments.TipMode
import com.calvotro.sdk.v3.payments.TransactionSettings
import io.reactivex.Completable
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import com.calvotro.payment.EngineDoubles
import com.calvotro.payment.lifecycle
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ReadCard (factory.PaymentProcessor): detect, then debit, read or DCC, as the reader's events ask. */
@RunWith(RobolectricTestRunner::class)
class ReadCardTest : EngineDoubles() {

    // Cashback is offered only where a tip is asked for.
    private val onScreenTips get() = TransactionSettings().setTipMode(TipMode.ON_SCREEN_BEFORE_PAYMENT)

    /**
     * Passing no sessions gives a lifecycle without a reader session, which is the case
     * noReaderSessionFailsTheRead covers; the settings reach the processor only through
     * gateway(settings).
     */
    private fun readCard(reader: Observable<CardEvent>, settings: TransactionSettings, vararg sessions: SessionContext): PaymentProcessor {
        // The answer depends only on the method name, and every other call, submitBinInfo and
        // submitDcc included, completes at once, so those steps are checked only by what they were
        // sent.
        val operations: PaymentOperations = fake { name, _ ->
            when (name) {
                "submitDetect" -> reader
                "submitDebit", "submitRead" -> Observable.just<CardEvent>(CardEvent(EventType.CARD_PAN))
                "isBlockingPan" -> false
                else -> Completable.complete()
            }
        }
        return PaymentProcessor(operations, lifecycle(*sessions), kernel, gateway(settings), resolver, taxes)
    }

    /**
     * Amount 1000 and one swipe mode are fixed; toList().blockingGet() waits for process to
     * finish, returns its events in order and throws if the stream fails.
     */
    private fun run(processor: PaymentProcessor, type: TransactionType2) =
        processor.process(1000, type, listOf(SwipeMode.SWIPE), true, true, false, null, null, null, null, null, null, false)
            .toList().blockingGet()

    @Test
    fun swipeOffersDebitWithCashbackAndSendsTheCardsBinOn() {
        val detected = CardDetected(SwipeMode.SWIPE)
        // Only the detected event comes out, so the CARD_PAN answers of the later steps are not
        // passed on.
        val events = run(readCard(Observable.just(detected), onScreenTips.setDisableCashBack(false), session), TransactionType2.SALE)
        assertEquals(listOf<CardEvent>(detected), events)
        val detect = calls.getValue("submitDetect")[1] as DetectParam
        assertEquals(AidBreakMode.NEVER_BREAK, detect.ctlsMode)
        assertEquals("K1", detect.transarmorKeyId)
        val debit = calls.getValue("submitDebit")[1] as DebitResult
        assertEquals(EnablementMode.ENABLED, debit.debitMode)
        // The tender check fails, but an "ipg" processor allows cashback.
        assertTrue(debit.cashbackAllowed)
        // Only that the BIN step was called is checked, not what it was sent.
        assertTrue(calls.containsKey("submitBinInfo"))
    }

    @Test
    fun debitRules() {
        // An authorization keeps cashback but never gets debit; a credit gets debit without cashback.
        run(readCard(Observable.just(CardDetected(SwipeMode.SWIPE)), onScreenTips.setDisableCashBack(false), session), TransactionType2.AUTH)
        // Each run here is read back before the next one, relying on the record under submitDebit
        // holding that run's arguments.
        val auth = calls.getValue("submitDebit")[1] as DebitResult
        assertEquals(EnablementMode.DISABLED, auth.debitMode)
        assertTrue(auth.cashbackAllowed)
        run(readCard(Observable.just(CardDetected(SwipeMode.SWIPE)), onScreenTips.setDisableCashBack(false), session), TransactionType2.CREDIT)
        val refund = calls.getValue("submitDebit")[1] as DebitResult
        assertEquals(EnablementMode.ENABLED, refund.debitMode)
        assertEquals(false, refund.cashbackAllowed)
        // Cashback disabled by the merchant's settings disables debit too; a forced PIN still forces it.
        run(readCard(Observable.just(CardDetected(SwipeMode.SWIPE)), TransactionSettings().setDisableCashBack(true), session), TransactionType2.SALE)
        assertEquals(EnablementMode.DISABLED, (calls.getValue("submitDebit")[1] as DebitResult).debitMode)
        run(readCard(Observable.just(CardDetected(SwipeMode.SWIPE)),
            TransactionSettings().setDisableCashBack(true).setForcePinEntryOnSwipe(true), session), TransactionType2.SALE)
        assertEquals(EnablementMode.FORCED, (calls.getValue("submitDebit")[1] as DebitResult).debitMode)
    }

    @Test
    fun detectCompleteReadsTheCardAndDccIsSubmittedWithoutALocalRate() {
        run(readCard(Observable.just(CardEvent(EventType.DETECT_COMPLETE)), onScreenTips.setDisableCashBack(false), session), TransactionType2.SALE)
        val read = calls.getValue("submitRead")[1] as ReadParam
        assertTrue(read.cashBackAllowed)
        // assertSame: the read parameters carry the very regional object from the doubles, not an
        // equal copy.
        assertSame(regional, read.regionalProcessor)

        // The merchant offers no DCC, so the reader's DCC request is answered with a base amount of 0.
        run(readCard(Observable.just<CardEvent>(RequestDccEvent(978, "411111", 0)), TransactionSettings(), session), TransactionType2.SALE)
        val dcc = calls.getValue("submitDcc")[1] as DccParam
        // The params must equal the shared params map by content, since assertEquals is used here
        // rather than assertSame.
        assertEquals(0L, dcc.dccInfo.baseAmount)
        assertEquals(params, dcc.params)
    }

    @Test
    fun noReaderSessionFailsTheRead() {
        // An empty swipe mode list and a lifecycle with no session; awaitDone caps the wait at
        // five seconds, so a stream that never ends fails the error assertion instead of hanging
        // the test.
        val error = readCard(Observable.empty(), TransactionSettings()).process(1000, TransactionType2.SALE, listOf(),
            false, false, false, null, null, null, null, null, null, false).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
        error.assertError(PaymentException::class.java)
    }
}
