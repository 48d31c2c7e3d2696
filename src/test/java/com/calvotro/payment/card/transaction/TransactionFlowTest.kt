/*
 * Drives a TransactionFlow, which AppServicesFactory.create builds from one supplier per use case,
 * through sales in which the reader's detection emits the given CardEvents. The tests then check
 * what the flow sent back through PaymentOperations and what it showed the client. The operations
 * object answers a two-argument submitDetect with those events and every other call with null. The
 * tests read the arguments recorded in calls under each operation's name and expect each name to
 * hold its most recent call. Each flow call builds a new flow, but lifecycle, gateway and calls
 * are shared by all sales in a test.
 */
package com.calvotro.payment.card.transaction

import com.calvotro.payment.EngineDoubles
import com.calvotro.payment.lifecycle
import com.calvotro.payment.api.error.ComponentFailureException
import com.calvotro.payment.api.model.LanguageCode
import com.calvotro.payment.api.model.SelectLanguageEvent
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.card.converter.ConfigConverter
import com.calvotro.payment.factory.AvailabilityChecker
import com.calvotro.payment.factory.EntitlementCompletableService
import com.calvotro.payment.factory.EventProcessor
import com.calvotro.payment.factory.GatewayPaymentSource
import com.calvotro.payment.factory.PaymentEventDispatcher
import com.calvotro.payment.factory.PaymentProcessor
import com.calvotro.payment.factory.PaymentProcessor2
import com.calvotro.payment.factory.PaymentRequestHandler
import com.calvotro.payment.factory.PaymentRetriever
import com.calvotro.payment.factory.PaymentSessionAdapter
import com.calvotro.payment.factory.PaymentStatusSource
import com.calvotro.payment.factory.RefreshSynchronizer
import com.calvotro.payment.factory.RefundUseCase
import com.calvotro.payment.factory.SessionPaymentHandler
import com.calvotro.payment.factory.TaxedPaymentSource
import com.calvotro.payment.factory.TimedTransactionSource
import com.calvotro.payment.factory.TipProcessor
import com.calvotro.payment.api.session.PaymentOperations.DccRateInfo
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.CashBackParam
import com.calvotro.payment.model.DccParam
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.ResultWrapper
import com.calvotro.payment.model.SecEntryType
import com.calvotro.payment.model.SelectAppEvent
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import com.calvotro.reader.emv.amadis.error.ReaderException
import com.calvotro.reader.emv.amadis.error.ReaderResponse
import com.calvotro.sdk.v3.payment.client.handler.SelectAccountHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectApplicationHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectLanguageHandler
import com.calvotro.sdk.v3.payment.client.listener.TransactionResultListener
import com.calvotro.sdk.v3.payment.client.model.AccountType
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.EmvApplicationInfo
import com.calvotro.sdk.v3.payment.client.model.EntryMode
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.PinRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payments.TransactionSettings
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The card flow's selection and error rules, through TransactionFlow as AppServicesFactory builds it from the
 * engine's use cases, with the reader's events coming from a PaymentOperations double and the client's
 * TransactionResultListener behind ConfigConverter.
 */
@RunWith(RobolectricTestRunner::class)
class TransactionFlowTest : EngineDoubles() {

    /**
     * Built once from session and shared by every flow this test instance builds.
     */
    private val lifecycle = lifecycle(session)
    /**
     * Default TransactionSettings, under which the DCC and cash-back outcomes of the first test
     * are checked.
     */
    private val gateway = gateway(TransactionSettings())

    /** What the client was shown, and how it answers the prompts. */
    private class Client(val pickApplication: Int = 0, val pickLanguage: String = "") : TransactionResultListener.Stub() {
        // Every ScanError the flow reports, in order, so the error test can compare codes and
        // severities by position.
        val errors = mutableListOf<ScanError>()
        // Each prompt as text: the applications' labels or the language codes joined by ", ", plus
        // the card language the flow settles on.
        val shown = mutableListOf<String>()
        override fun onPromptForCard(entryModes: List<EntryMode>?) {}
        override fun onCardDetected(entryMode: EntryMode) {}
        override fun onRemoveCard(entryMode: EntryMode) {}
        override fun onError(error: ScanError) { errors.add(error) }
        override fun onCardReadCompleted(cardRequest: PaymentCardRequest) {}
        override fun onSelectApplication(applications: Array<EmvApplicationInfo>, handler: SelectApplicationHandler) {
            shown.add("applications " + applications.joinToString { it.label })
            // Answers at once with the entry at pickApplication, so the sale goes on without
            // waiting; an index past the array throws.
            handler.onApplicationSelected(applications[pickApplication])
        }
        override fun onSelectAccount(accountTypes: Array<AccountType>, handler: SelectAccountHandler) {}
        override fun onPinRequired(pinRequest: PinRequest) {}
        override fun onSelectLanguage(languages: Array<String>, handler: SelectLanguageHandler?) {
            shown.add("languages " + languages.joinToString())
            // With a null handler no answer is given.
            handler?.onLanguageSelected(pickLanguage)
        }
        override fun onCardLanguageSelected(primaryLanguage: String) { shown.add("language $primaryLanguage") }
    }

    /** The flow, built as the SDK's component builds it, on a reader whose detection reports [reader]'s events. */
    private fun flow(client: Client, vararg reader: CardEvent): TransactionFlow {
        // Only submitDetect with two arguments emits the events; every other operation gets null.
        val operations: PaymentOperations = fake { name, a -> if (name == "submitDetect" && a.size == 2) Observable.fromArray(*reader) else null }
        val sync: com.calvotro.payment.api.PaymentSync = fake()
        // The flow reports to the client through this ConfigConverter, whose result listener is
        // the test's client.
        val display = ConfigConverter().apply { resultListener = client }
        // The suppliers follow the parameter order of AppServicesFactory.create, and the built
        // flow is cast to TransactionFlow.
        return AppServicesFactory.create(
            { RefundUseCase(fake(), kernel, lifecycle, taxes) }, { AvailabilityChecker(lifecycle) }, { RefreshSynchronizer(lifecycle) },
            { PaymentProcessor(operations, lifecycle, kernel, gateway, resolver, taxes) },
            { PaymentSessionAdapter(operations, lifecycle) }, { PaymentRequestHandler(operations, lifecycle, kernel, gateway, resolver, taxes) },
            { PaymentStatusSource(operations, lifecycle) }, { SessionPaymentHandler(operations, lifecycle) },
            { PaymentRetriever(operations, lifecycle) }, { TipProcessor(operations, sync, lifecycle, gateway) }, { display },
            { GatewayPaymentSource(operations, lifecycle, gateway) }, { TaxedPaymentSource(operations, lifecycle, kernel, resolver, taxes) },
            { TimedTransactionSource(operations, lifecycle, resolver, kernel) },
            { EntitlementCompletableService(operations, lifecycle, sync, kernel, resolver, taxes) },
            { EventProcessor(operations, lifecycle) }, { PaymentProcessor2(operations, lifecycle, kernel, resolver, gateway) },
            { PaymentEventDispatcher(sync, operations, gateway) }).get() as TransactionFlow
    }

    private fun TransactionFlow.sale() {
        // Starts a SALE with 1000 over CONTACT, waits up to ten seconds and fails on any error, so
        // the asserts that follow see the calls the sale made.
        startSession(1000, null, TransactionType2.SALE, listOf(SwipeMode.CONTACT), false, false, true, null, null, null, null, false)
            .test().awaitDone(10, TimeUnit.SECONDS).assertNoErrors()
    }

    @Test
    fun dccAndCashBackThatTheClientCannotChooseAreDeclined() {
        // A quoted rate that the cardholder is not asked about is declined: the quote stays, the base amount is 0.
        val rate = DccRateInfo().apply { inquiryRateId = 7; exchangeRate = 1.1; foreignAmount = 1100; foreignCurrencyCode = "EUR" }
        // The quote reaches the flow as a ResultWrapper event from detection.
        flow(Client(), ResultWrapper(rate)).sale()
        // Index 1 is the second argument of the latest submitDcc call, the DccParam sent back.
        val dcc = (calls.getValue("submitDcc")[1] as DccParam).dccInfo
        assertEquals(false, dcc.dccApplied)
        assertEquals(7L, dcc.inquiryRateId)
        assertEquals(1100L, dcc.foreignAmount)
        assertEquals("EUR", dcc.foreignCurrencyCode)
        assertEquals(0L, dcc.baseAmount)
        // Without a rate id only the zero base amount goes back.
        flow(Client(), ResultWrapper(DccRateInfo())).sale()
        assertEquals(null, (calls.getValue("submitDcc")[1] as DccParam).dccInfo.inquiryRateId)
        // Cash back offered on the reader and not chosen is applied as 0.
        flow(Client(), CardEvent(EventType.SELECT_CASHBACK)).sale()
        assertEquals(0L, (calls.getValue("voidPayment")[1] as CashBackParam).cashbackAmount)
    }

    @Test
    fun applicationsAndLanguagesArePromptedOnlyWhenThereIsAChoice() {
        val visa = AidCandidate("VISA", byteArrayOf(0xA0.toByte(), 0, 0, 0, 3, 0x10, 0x10), false)
        val debit = AidCandidate("DEBIT", byteArrayOf(0xA0.toByte(), 0, 0, 0, 0x98.toByte(), 8, 0x40), false)
        val client = Client(pickApplication = 1, pickLanguage = "fr")
        // A single candidate leaves no choice: it goes to the reader unchanged through
        // submitAbort, and the client is never prompted.
        flow(client, SelectAppEvent(listOf(visa), false)).sale()
        assertEquals(visa, calls.getValue("submitAbort")[0])
        assertTrue(client.shown.isEmpty())

        // With two candidates and the event's flag true, the client is shown both labels and picks
        // index 1, DEBIT.
        flow(client, SelectAppEvent(listOf(visa, debit), true)).sale()
        assertEquals("applications VISA, DEBIT", client.shown.single())
        val chosen = calls.getValue("submitAbort")[0] as AidCandidate
        // The AIDs are compared as arrays because the candidate sent back has requiresConfirmation
        // set, while debit was built with false.
        assertArrayEquals(debit.aid, chosen.aid)
        assertTrue(chosen.requiresConfirmation)

        // Two card languages: the client sees en and fr and answers "fr". The flow shows that
        // choice and passes FRENCH as submitDetect's first argument.
        flow(client, SelectLanguageEvent(listOf(LanguageCode.ENGLISH, LanguageCode.FRENCH))).sale()
        // drop(1) skips the application prompt left from the earlier sale, because the same client
        // is reused.
        assertEquals(listOf("languages en, fr", "language fr"), client.shown.drop(1))
        assertEquals(LanguageCode.FRENCH, calls.getValue("submitDetect")[0])
    }

    @Test
    fun errorsReachTheClientAsTheirCardError() {
        val client = Client()
        // No reader events are given, so only onError drives this flow.
        val flow = flow(client)
        // A canceled reader maps to CANCELLED, a PIN component failure to PIN_ENTRY_CANCELED, and
        // an OK reader status reported as an error to ERROR_SECURE_BOARD.
        flow.onError(ReaderException(ReaderResponse.ReaderStatus.CANCELED))
        flow.onError(ComponentFailureException(SecEntryType.PIN, CardStatusCode.xFF_NOT_DEFINED))
        flow.onError(ReaderException(ReaderResponse.ReaderStatus.OK))
        assertEquals(listOf(CardErrorCode.CANCELLED, CardErrorCode.PIN_ENTRY_CANCELED, CardErrorCode.ERROR_SECURE_BOARD),
            client.errors.map { it.errorCode })
        // The last error, from the OK status, is FATAL, while the cancel is not.
        assertEquals(ErrorSeverity.FATAL, client.errors.last().severity)
        assertFalse(client.errors.first().severity == ErrorSeverity.FATAL)
    }
}
