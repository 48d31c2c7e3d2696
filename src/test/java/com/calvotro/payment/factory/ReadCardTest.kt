package com.calvotro.payment.factory

import com.calvotro.bluetooth.device.security.TipPolicy
import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.AidBreakMode
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.CardDetected
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.DccParam
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.model.DetectParam
import com.calvotro.payment.model.EnablementMode
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.GiftCardWhitelist
import com.calvotro.payment.model.KernelConfig
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.ReadParam
import com.calvotro.payment.model.RegionalProcessor
import com.calvotro.payment.model.RequestDccEvent
import com.calvotro.payment.model.SignedConfig
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TagWhitelist
import com.calvotro.payment.model.TransactionType2
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import com.calvotro.sdk.v3.payments.TipMode
import com.calvotro.sdk.v3.payments.TransactionSettings
import io.reactivex.Completable
import io.reactivex.Observable
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ReadCard (factory.PaymentProcessor): detect, then debit, read or DCC, as the reader's events ask. */
@RunWith(RobolectricTestRunner::class)
class ReadCardTest {

    private val args = mutableMapOf<String, Array<Any?>>()

    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
            val given = a ?: emptyArray()
            args[m.name] = given
            answer(m.name, given)
        } as T

    private val session = object : SessionContext {
        override val header: ConnectionInfo = BleDeviceInfo(0, 0, "AA:BB", "reader").apply { serialNumber = "SB-1" }
        override suspend fun encryptPayload(payload: ByteArray) = payload
    }

    private fun lifecycle(vararg sessions: SessionContext) = object : SessionLifecycle {
        override val sessionId: Any? = null
        override fun observeState(): Flow<SessionContext> = flowOf(*sessions)
        override suspend fun checkConnection() = true
        override suspend fun disconnect() {}
    }

    private val params = mapOf("DEBIT_ALLOWED" to "1")
    private val section = SignedConfig("C", "S")
    private val kernelConfig = KernelConfig(section, section, section, section, section, section, section, section,
        GiftCardWhitelist("", ""), TagWhitelist("", ""), params, section, listOf(), listOf(), "1", "OK")
    private val merchant = Merchant("M-1", "Laundry", Merchant.Address(null, null, null, null, null, null, null),
        Merchant.Tender(""), Merchant.Gateway(null, false, false, false, false, null, null, null, "ipg", "M-1"),
        Merchant.TAKey("K1", "P", "key", "pem", null, null), listOf())
    private val terminal: TerminalProcessor = fake()
    private val regional = object : RegionalProcessor {
        override val coreConfig get() = throw UnsupportedOperationException()
        override val processorSettings: com.calvotro.payment.api.PaymentGateway = fake { _, _ -> AidBreakMode.NEVER_BREAK }
        override val processorStatus = terminal
    }

    // Cashback is offered only where a tip is asked for.
    private val onScreenTips get() = TransactionSettings().setTipMode(TipMode.ON_SCREEN_BEFORE_PAYMENT)

    private fun readCard(reader: Observable<CardEvent>, settings: TransactionSettings, vararg sessions: SessionContext): PaymentProcessor {
        val operations: PaymentOperations = fake { name, _ ->
            when (name) {
                "submitDetect" -> reader
                "submitDebit", "submitRead" -> Observable.just<CardEvent>(CardEvent(EventType.CARD_PAN))
                "isBlockingPan" -> false
                else -> Completable.complete()
            }
        }
        val kernel: SecureTimeApi = fake { _, a -> kernelConfig.also { assertEquals("SB-1", a[0]) } }
        val gateway: PaymentGateway = fake { name, _ ->
            when (name) {
                "submitTaxRate" -> TipPolicy(null, settings)
                "close" -> true
                else -> null
            }
        }
        val resolver: ParamResolver = fake { _, _ -> regional }
        val taxes: TaxService = fake { name, _ -> if (name == "findTaxRate") merchant else if (name == "applyTaxRates") false else listOf<Any>() }
        return PaymentProcessor(operations, lifecycle(*sessions), kernel, gateway, resolver, taxes)
    }

    private fun run(processor: PaymentProcessor, type: TransactionType2) =
        processor.process(1000, type, listOf(SwipeMode.SWIPE), true, true, false, null, null, null, null, null, null, false)
            .toList().blockingGet()

    @Test
    fun swipeOffersDebitWithCashbackAndSendsTheCardsBinOn() {
        val detected = CardDetected(SwipeMode.SWIPE)
        val events = run(readCard(Observable.just(detected), onScreenTips.setDisableCashBack(false), session), TransactionType2.SALE)
        assertEquals(listOf<CardEvent>(detected), events)
        val detect = args.getValue("submitDetect")[1] as DetectParam
        assertEquals(AidBreakMode.NEVER_BREAK, detect.ctlsMode)
        assertEquals("K1", detect.transarmorKeyId)
        val debit = args.getValue("submitDebit")[1] as DebitResult
        assertEquals(EnablementMode.ENABLED, debit.debitMode)
        // The tender check fails, but an "ipg" processor allows cashback.
        assertTrue(debit.cashbackAllowed)
        assertTrue(args.containsKey("submitBinInfo"))
    }

    @Test
    fun debitRules() {
        // An authorization keeps cashback but never gets debit; a credit gets debit without cashback.
        run(readCard(Observable.just(CardDetected(SwipeMode.SWIPE)), onScreenTips.setDisableCashBack(false), session), TransactionType2.AUTH)
        val auth = args.getValue("submitDebit")[1] as DebitResult
        assertEquals(EnablementMode.DISABLED, auth.debitMode)
        assertTrue(auth.cashbackAllowed)
        run(readCard(Observable.just(CardDetected(SwipeMode.SWIPE)), onScreenTips.setDisableCashBack(false), session), TransactionType2.CREDIT)
        val refund = args.getValue("submitDebit")[1] as DebitResult
        assertEquals(EnablementMode.ENABLED, refund.debitMode)
        assertEquals(false, refund.cashbackAllowed)
        // Cashback disabled by the merchant's settings disables debit too; a forced PIN still forces it.
        run(readCard(Observable.just(CardDetected(SwipeMode.SWIPE)), TransactionSettings().setDisableCashBack(true), session), TransactionType2.SALE)
        assertEquals(EnablementMode.DISABLED, (args.getValue("submitDebit")[1] as DebitResult).debitMode)
        run(readCard(Observable.just(CardDetected(SwipeMode.SWIPE)),
            TransactionSettings().setDisableCashBack(true).setForcePinEntryOnSwipe(true), session), TransactionType2.SALE)
        assertEquals(EnablementMode.FORCED, (args.getValue("submitDebit")[1] as DebitResult).debitMode)
    }

    @Test
    fun detectCompleteReadsTheCardAndDccIsSubmittedWithoutALocalRate() {
        run(readCard(Observable.just(CardEvent(EventType.DETECT_COMPLETE)), onScreenTips.setDisableCashBack(false), session), TransactionType2.SALE)
        val read = args.getValue("submitRead")[1] as ReadParam
        assertTrue(read.cashBackAllowed)
        assertSame(regional, read.regionalProcessor)

        // The merchant offers no DCC, so the reader's DCC request is answered with a base amount of 0.
        run(readCard(Observable.just<CardEvent>(RequestDccEvent(978, "411111", 0)), TransactionSettings(), session), TransactionType2.SALE)
        val dcc = args.getValue("submitDcc")[1] as DccParam
        assertEquals(0L, dcc.dccInfo.baseAmount)
        assertEquals(params, dcc.params)
    }

    @Test
    fun noReaderSessionFailsTheRead() {
        val error = readCard(Observable.empty(), TransactionSettings()).process(1000, TransactionType2.SALE, listOf(),
            false, false, false, null, null, null, null, null, null, false).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
        error.assertError(PaymentException::class.java)
    }
}
