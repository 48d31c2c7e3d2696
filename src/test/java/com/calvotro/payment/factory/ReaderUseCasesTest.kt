/*
 * Tests the reader use cases one by one against reflection-based fakes of their repositories and
 * services, each fake answering by method name and logging into the shared calls and args. The
 * fixtures form one chain the use cases read from: a reader session on a device with serial SB-1,
 * a kernel config made from params, a merchant holding key K1, and a resolver that maps those
 * params to a regional processor whose terminal state is the fake terminal. Tests assert on what
 * reached the fakes, the order of the calls, and the error a Completable yields when a step fails
 * or no reader session exists.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.PaymentSync
import com.calvotro.payment.kernelConfig
import com.calvotro.payment.lifecycle
import com.calvotro.payment.readerSession
import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.FlowPaymentSession
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.api.session.TransactionCoroutines
import com.calvotro.payment.model.BaseEvent
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.CashBackParam
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.DccParam
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.OtaInfo
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.RKIResponse
import com.calvotro.payment.model.RefundPayload
import com.calvotro.payment.model.RegionalProcessor
import com.calvotro.payment.model.SecEntryType
import com.calvotro.payment.model.SecEntryTypeInfo
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import com.calvotro.sdk.v3.payments.DCCInfo
import io.reactivex.Completable
import io.reactivex.Observable
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The reader use cases: each works in the reader session, through the flow and the repositories. */
class ReaderUseCasesTest {

    /** Every call is logged by name; [answer] gives the result of the calls a case cares about. */
    private val calls = mutableListOf<String>()
    /**
     * calls keeps every method name in call order, while args keeps only the latest arguments for
     * each name, so a repeated call replaces the earlier record.
     */
    private val args = mutableMapOf<String, Array<Any?>>()

    /**
     * One Proxy serves every method of the interface, and a null argument array, as Java passes
     * for no-argument methods, becomes empty. All fakes log into the same two collections, so a
     * test's call list includes the calls on every fake it built.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
            val given = a ?: emptyArray()
            calls += m.name
            args[m.name] = given
            answer(m.name, given)
        } as T

    /**
     * The serial SB-1 is what kernelSource and server check as the first or second argument of
     * their fetches.
     */
    private val device = BleDeviceInfo(0, 0, "AA:BB", "reader").apply { serialNumber = "SB-1" }
    private val session = readerSession(device)

    /**
     * The same map is fed into the kernel config and expected by the resolver, which ties the
     * config step to the processor lookup.
     */
    private val params = mapOf("DEBIT_ALLOWED" to "1")
    private val kernelConfig = kernelConfig(params)
    private val key = Merchant.TAKey("K1", "P", "key", "pem", null, null)
    private val merchant = Merchant("M-1", "Laundry", Merchant.Address(null, null, null, null, null, null, null),
        Merchant.Tender(""), Merchant.Gateway(null, false, false, false, false, null, null, null, null, "M-1"), key, listOf())
    private val terminal: TerminalProcessor = fake()
    /**
     * Only processorStatus is usable; reading coreConfig or processorSettings throws, so a use
     * case that touched them would fail its test.
     */
    private val processor = object : RegionalProcessor {
        override val coreConfig get() = throw UnsupportedOperationException()
        override val processorSettings get() = throw UnsupportedOperationException()
        override val processorStatus = terminal
    }

    /**
     * Every call except fetchKernelConfig throws IllegalStateException, which is the failure the
     * first test expects from fetchRki.
     */
    private val kernelSource: SecureTimeApi = fake { name, a ->
        when (name) {
            "fetchKernelConfig" -> kernelConfig.also { assertEquals("SB-1", a[0]) }
            else -> throw IllegalStateException("key server down")
        }
    }
    private val merchants: TaxService = fake { _, _ -> merchant }
    private val resolver: ParamResolver = fake { _, a -> processor.also { assertEquals(params, a[0]) } }
    private val gateway: PaymentGateway = fake()
    /**
     * Returned by updateParams, and expected as the same object as fetchRki's first argument.
     */
    private val request = RefundPayload(UUID(1, 2), "nonce", 0L, 65537, byteArrayOf(1), byteArrayOf(2), "US", 1, null, "SB-1")

    @Test
    fun readerSetupLoadsConfigurationAndStopsAtTheFirstFailure() {
        val cardStore: TransactionCoroutines = fake()
        // blockingAwait rethrows any error, so reaching the next line means the setup completed.
        RefundUseCase(cardStore, kernelSource, lifecycle(session), merchants).connect().blockingAwait()
        val applied = args.getValue("applyOptions")
        assertSame(session, applied[0])
        assertSame(kernelConfig, applied[1])
        assertSame(key, applied[2])

        // Key injection: the reader's request goes to the key server, which fails here, so nothing
        // is loaded into the reader.
        calls.clear()
        val keyStore: TransactionCoroutines = fake { name, _ -> if (name == "updateParams") request else Unit }
        // Completable.blockingGet returns the error instead of throwing, or null on completion.
        val failure = ChargeUseCase(keyStore, merchants, kernelSource, lifecycle(session), resolver).charge().blockingGet()
        assertTrue(failure is IllegalStateException)
        // The exact list shows the chain stops at the failing fetchRki: no sendMessage follows,
        // and the merchant and resolver fakes are not called before it.
        assertEquals(listOf("fetchKernelConfig", "updateParams", "fetchRki"), calls)
        assertEquals(false, args.getValue("updateParams")[2])

        // No reader session: every use case fails the same way.
        val none = RefundUseCase(cardStore, kernelSource, lifecycle(), merchants).connect().blockingGet()
        assertTrue(none is PaymentException)
    }

    @Test
    fun keyInjectionLoadsTheServersAnswerUnderTheMerchant() {
        val answer = RKIResponse(pinKcv = "A1B2C3")
        // fetchKernelConfig gets the config; any other call, fetchRki here, gets answer after its
        // second argument is checked against the serial.
        val server: SecureTimeApi = fake { name, a -> if (name == "fetchKernelConfig") kernelConfig else answer.also { assertEquals("SB-1", a[1]) } }
        val keyStore: TransactionCoroutines = fake { name, _ -> if (name == "updateParams") request else Unit }
        ChargeUseCase(keyStore, merchants, server, lifecycle(session), resolver).charge().blockingAwait()
        assertSame(request, args.getValue("fetchRki")[0])
        // The answer goes out through sendMessage as its second argument, with the merchant id M-1
        // as the third.
        val sent = args.getValue("sendMessage")
        assertSame(answer, sent[1])
        assertEquals("M-1", sent[2])
    }

    @Test
    fun cardholderAnswersReachTheFlowWithTheTerminalParameters() {
        val operations: PaymentOperations = fake { _, _ -> Completable.complete() }
        val surcharge = PaymentProcessor2(operations, lifecycle(session), kernelSource, resolver, gateway)
        surcharge.applySurcharge(true).blockingAwait()
        surcharge.applySurcharge(false).blockingAwait()
        // Because calls is shared, this exact list also proves no other fake was called: true
        // confirms and false cancels, one call each.
        assertEquals(listOf("confirmPayment", "cancelPayment"), calls)

        val dcc = DCCInfo()
        TaxedPaymentSource(operations, lifecycle(session), kernelSource, resolver, merchants).applyDcc(dcc).blockingAwait()
        // DccParam and CashBackParam are compared by equals, combining the cardholder's answer
        // with the resolved params and processor.
        assertEquals(DccParam(dcc, params, processor), args.getValue("submitDcc")[1])
        TimedTransactionSource(operations, lifecycle(session), resolver, kernelSource).applyCashback(500L).blockingAwait()
        assertEquals(CashBackParam(500L, params, processor), args.getValue("voidPayment")[1])
    }

    @Test
    fun cancelClosesSecureEntryOnlyAfterTheReaderCancelled() {
        var closed = 0
        // closeSession counts only when its Completable is subscribed, so closed shows whether
        // stop reached it.
        val sync: PaymentSync = fake { name, _ -> if (name == "closeSession") Completable.fromAction { closed++ } else Completable.complete() }
        var cancel: Completable = Completable.complete()
        // The lambda reads cancel at call time, so reassigning it below changes what the next stop
        // sees.
        val operations: PaymentOperations = fake { _, _ -> cancel }
        val stop = TipProcessor(operations, sync, lifecycle(session), gateway)
        stop.stop().blockingAwait()
        assertEquals(1, closed)

        cancel = Completable.error(IOException("reader gone"))
        assertTrue(stop.stop().blockingGet() is IOException)
        // A failing cancel ends stop with that IOException and closeSession is not subscribed,
        // which leaves closed at 1.
        assertEquals(1, closed)
    }

    @Test
    fun pinEntryOpensOnTheSecureBoardWithTheProcessorsTerminalState() {
        val event = BaseEvent(EventType.SECURE_ENTRY_BYPASS)
        val sync: PaymentSync = fake { _, _ -> Observable.just(event) }
        val events = ReceiptRequester(sync, lifecycle(session), kernelSource, resolver, gateway)
            .startEntry(allowBypass = true, useAid = true, cardToken = null).toList().blockingGet()
        assertEquals(listOf(event), events)
        // streamUpdates receives the session, the processor's terminal state and the entry info,
        // in that order.
        val opened = args.getValue("streamUpdates")
        assertSame(session, opened[0])
        assertSame(terminal, opened[1])
        val info = opened[2] as SecEntryTypeInfo
        assertEquals(SecEntryType.PIN, info.secEntryType)
        // scanChipRemoval is expected to be true as well, with cardToken null.
        assertTrue(info.allowBypass && info.aidScreen && info.scanChipRemoval)
        assertEquals(params, info.terminalParams)
    }

    @Test
    fun firmwareCheckAsksForTheUpdateOfTheBuildTheReaderRuns() {
        val ota = OtaInfo(ConnectionInfo.BuildFlavor.ENG, null, null)
        val server: SecureTimeApi = fake { _, _ -> ota }
        val done = ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.NO_UPDATE)
        // observeState emits the given sessions; every other flow call emits only the NO_UPDATE
        // progress.
        fun reader(vararg sessions: SessionContext): FlowPaymentSession =
            fake { name, _ -> if (name == "observeState") flowOf(*sessions) else flowOf(done) }
        val board = ConnectionInfo(ConnectionInfo.ConnectionType.BLE).apply { buildVersion = "SB-7" }
        // Any call on cardStore returns the board, whose build version SB-7 becomes fetchOta's
        // third argument for the C600_SB model.
        val cardStore: TransactionCoroutines = fake { _, _ -> board }
        fun check(model: DeviceModel, vararg sessions: SessionContext) =
            runBlocking { UpdateStatusUseCase(reader(*sessions), cardStore, server).observeStatus(model).toList() }

        assertEquals(listOf(ProcessUpdate.ProcessStep.CHECKING_FOR_UPDATE, ProcessUpdate.ProcessStep.NO_UPDATE),
            check(DeviceModel.C600_SB, session).map { it.step })
        assertEquals(listOf(DeviceModel.C600_SB, "SB-1", "SB-7"), args.getValue("fetchOta").take(3))
        // The BLE firmware counts only outside DFU mode; in it the check asks for any build.
        device.firmwareVersion = "1.2"
        device.matchesService = false
        // The session was built from this device before these fields change, so the check relies
        // on the session seeing the same object.
        check(DeviceModel.C600, session)
        assertEquals("1.2", args.getValue("fetchOta")[2])
        device.matchesService = true
        check(DeviceModel.C600, session)
        assertEquals("00000000", args.getValue("fetchOta")[2])
        // No reader session: nothing is checked.
        assertTrue(runCatching { check(DeviceModel.C600) }.exceptionOrNull() is PaymentException)
    }
}
