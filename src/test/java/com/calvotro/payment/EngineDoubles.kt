package com.calvotro.payment

import com.calvotro.bluetooth.device.security.TipPolicy
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.AidBreakMode
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.GiftCardWhitelist
import com.calvotro.payment.model.KernelConfig
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.RegionalProcessor
import com.calvotro.payment.model.SignedConfig
import com.calvotro.payment.model.TagWhitelist
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import com.calvotro.sdk.v3.payments.TransactionSettings
import io.reactivex.Completable
import io.reactivex.Observable
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals

/**
 * Doubles of the payment engine's interfaces for the engine's tests: one reader session (serial SB-1), its kernel
 * configuration, merchant and regional processor. Each [fake] records its last call by method name in [calls].
 */
abstract class EngineDoubles {

    val calls = mutableMapOf<String, Array<Any?>>()

    /** An interface double: [answer] or, when that gives null, a completed Completable, an empty Observable or false. */
    inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
            val given = a ?: emptyArray()
            calls[m.name] = given
            answer(m.name, given) ?: when (m.returnType) {
                Completable::class.java -> Completable.complete()
                Observable::class.java -> Observable.empty<Any>()
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        } as T

    protected val session = readerSession(BleDeviceInfo(0, 0, "AA:BB", "reader").apply { serialNumber = "SB-1" })

    protected val params = mapOf("DEBIT_ALLOWED" to "1")
    private val kernelConfig = kernelConfig(params)
    /** The kernel configuration server: it answers for the session's reader only. */
    protected val kernel: SecureTimeApi = fake { _, a -> kernelConfig.also { assertEquals("SB-1", a[0]) } }
    private val merchant = Merchant("M-1", "Laundry", Merchant.Address(null, null, null, null, null, null, null),
        Merchant.Tender(""), Merchant.Gateway(null, false, false, false, false, null, null, null, "ipg", "M-1"),
        Merchant.TAKey("K1", "P", "key", "pem", null, null), listOf())
    private val terminal: TerminalProcessor = fake()
    protected val regional = object : RegionalProcessor {
        override val coreConfig get() = throw UnsupportedOperationException()
        override val processorSettings: PaymentGateway = fake { _, _ -> AidBreakMode.NEVER_BREAK }
        override val processorStatus = terminal
    }
    protected val resolver: ParamResolver = fake { _, _ -> regional }
    protected val taxes: TaxService = fake { name, _ -> if (name == "fetchMerchant") merchant else if (name == "applyTaxRates") false else listOf<Any>() }

    /** The transaction repository, with the merchant's [settings]. */
    protected fun gateway(settings: TransactionSettings): com.calvotro.payment.model2.PaymentGateway = fake { name, _ ->
        when (name) {
            "submitTaxRate" -> TipPolicy(null, settings)
            "close" -> true
            else -> null
        }
    }
}

/** A reader session with [device] as its header; payloads go through as they are. */
fun readerSession(device: BleDeviceInfo) = object : SessionContext {
    override val header: ConnectionInfo = device
    override suspend fun encryptPayload(payload: ByteArray) = payload
}

/** The reader's lifecycle, offering [sessions]. */
fun lifecycle(vararg sessions: SessionContext) = object : SessionLifecycle {
    override val sessionId: Any? = null
    override fun observeState(): Flow<SessionContext> = flowOf(*sessions)
    override suspend fun checkConnection() = true
    override suspend fun disconnect() {}
}

/** A kernel configuration with the terminal's [params], each section signed alike. */
fun kernelConfig(params: Map<String, String>): KernelConfig {
    val section = SignedConfig("C", "S")
    return KernelConfig(section, section, section, section, section, section, section, section,
        GiftCardWhitelist("", ""), TagWhitelist("", ""), params, section, listOf(), listOf(), "1", "OK")
}
