/*
 * Checks two DccRepositoryImpl reads. submitParams asks PaymentService for the credit surcharge
 * only when CREDIT_SURCHARGING_ENABLED is "1". submitTaxRate builds the merchant's policy from the
 * TransactionSettings2 last stored with submitRequest. The service is a java.lang.reflect.Proxy
 * that records each call's first argument in asked and answers getAdditionalCharge with a fixed
 * surcharge. The endpoint adapter answers every call with null.
 */
package com.calvotro.payment.data.repository

import com.calvotro.core.card.TipModeType
import com.calvotro.core.card.TransactionSettings2
import com.calvotro.core.emv.data.ConfigKeys
import com.calvotro.payment.data.remote.ApiClientFactory
import com.calvotro.payment.data.settings.EndPointAdapter
import com.calvotro.payment.data.settings.PaymentService
import com.calvotro.payment.model.AdditionalCharge2
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.tip.TipConfig
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The payment gateway's settings: the credit surcharge switch and the tip policy built from the stored settings. */
@RunWith(RobolectricTestRunner::class)
class DccRepositoryTest {

    /**
     * First argument of each PaymentService call, or null for a call without arguments, so tests
     * can see whether the surcharge was asked for and with what.
     */
    private val asked = mutableListOf<Any?>()
    private val surcharge = AdditionalCharge2("S1", AdditionalCharge2.ChargeType.CREDIT_SURCHARGE, 150L)
    private val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PaymentService::class.java)) { _, m, a ->
        asked += a?.get(0)
        if (m.name == "getAdditionalCharge") surcharge else null
    } as PaymentService
    /**
     * Every EndPointAdapter method returns null; the tests here do not depend on endpoints.
     */
    private val endPoints = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EndPointAdapter::class.java)) { _, _, _ -> null } as EndPointAdapter
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, and so a new repository and an empty asked
     * list.
     */
    private val repository = DccRepositoryImpl(context, ApiClientFactory(context), service, endPoints)
    private val merchant = Merchant("M-1", "Laundry", Merchant.Address(null, null, null, null, null, null, null),
        Merchant.Tender(""), Merchant.Gateway(null, false, false, false, false, null, null, null, "API", "M-1"), null, listOf())

    @Test
    fun creditSurchargeIsLookedUpOnlyWhenSwitchedOn() = runBlocking {
        val key = ConfigKeys.ConfigKey.CREDIT_SURCHARGING_ENABLED.name
        // assertSame shows that the very object the service returned comes back, not a copy.
        assertSame(surcharge, repository.submitParams(mapOf(key to "1")))
        assertEquals(listOf<Any?>(AdditionalCharge2.ChargeType.CREDIT_SURCHARGE), asked)
        // A switch of "0" and a missing key both give null without calling the service, so asked
        // keeps its single entry.
        assertNull(repository.submitParams(mapOf(key to "0")))
        assertNull(repository.submitParams(mapOf()))
        assertEquals(1, asked.size)
    }

    @Test
    fun tipPolicyFollowsTheStoredSettings() = runBlocking {
        // Before any settings are stored the policy keeps its defaults.
        assertFalse(repository.submitTaxRate(merchant).shouldForcePinEntry())

        // Stored settings replace the defaults seen above: PIN forced on swipe, cash back off,
        // tips on paper and one suggestion.
        repository.submitRequest(TransactionSettings2().apply {
            forcePinEntryOnSwipe = true
            disableCashBack = true
            tipMode = TipModeType.ON_PAPER
            tipSuggestions = listOf(TipConfig("T1", "Good", 15L, null, true, 200L))
        })
        val policy = repository.submitTaxRate(merchant)
        assertTrue(policy.shouldForcePinEntry())
        assertTrue(policy.isCashBackDisabled())
        val settings = policy.getTransactionSettings()
        // The stored TipModeType comes back as the SDK's TipMode, and each TipConfig as a
        // suggestion keeping its id, name, percentage and flat-tip flag.
        assertEquals(com.calvotro.sdk.v3.payments.TipMode.ON_PAPER, settings.tipMode)
        val tip = settings.tipSuggestions.single()
        assertEquals(listOf("T1", "Good", 15L, true), listOf(tip.id, tip.name, tip.percentage, tip.flatTip))
    }
}
