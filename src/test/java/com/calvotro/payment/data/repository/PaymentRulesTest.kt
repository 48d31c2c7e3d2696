/*
 * Checks RegionalPaymentRuleRepoImpl, which resolves the terminal params into a processor whose
 * processorSettings filters a card's AID candidates. The filter helper resolves the processor and
 * runs findAvailableCards with the same params, a mode and a transaction type, so each test states
 * a rule as an input list and an expected output list. One repository serves every test in an
 * instance. The first test shows that equal params return the same processor and changed params
 * build a new one.
 */
package com.calvotro.payment.data.repository

import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.payment.data.DeviceInfo2
import com.calvotro.payment.data.aid.AidFilter
import com.calvotro.payment.data.policy.DefaultTransactionPolicy
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The regional payment rules built from the terminal params, and the application candidates that
 * their transaction policy leaves for a card read.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentRulesTest {
    /**
     * A BLE device on a USER build, shared by every resolve in the test.
     */
    private val rules = RegionalPaymentRuleRepoImpl(RuntimeEnvironment.getApplication(), object : DeviceInfo2 {
        override fun getSupportedDevice() = ConnectionInfo.ConnectionType.BLE
        override fun getBuildFlavor() = ConnectionInfo.BuildFlavor.USER
    })

    private fun aid(label: String, hex: String) = AidCandidate(label, AidUtils.hexToBytes(hex), false)

    private fun filter(
        candidates: List<AidCandidate>, mode: SwipeMode, params: Map<String, String>,
        type: TransactionType2 = TransactionType2.SALE
    ) = runBlocking {
        // The same params both choose the rules and feed the filter.
        rules.resolveRegionalProcessor(params).processorSettings.findAvailableCards(candidates, mode, params, type)
    }

    @Test
    fun operationModeChoosesThePolicyAndRulesAreRebuiltOnlyWhenParamsChange() = runBlocking {
        // Without TRANSACTION_OPERATION_MODE the processor's settings are an AidFilter, while mode
        // "1" gives a DefaultTransactionPolicy.
        val filtering = rules.resolveRegionalProcessor(mapOf("DEBIT_ALLOWED" to "1"))
        assertTrue(filtering.processorSettings is AidFilter)
        // Equal params in a new map return the very same processor, so the rules are not rebuilt.
        assertSame(filtering, rules.resolveRegionalProcessor(mapOf("DEBIT_ALLOWED" to "1")))

        val other = rules.resolveRegionalProcessor(mapOf("TRANSACTION_OPERATION_MODE" to "1"))
        assertNotSame(filtering, other)
        assertTrue(other.processorSettings is DefaultTransactionPolicy)
    }

    @Test
    fun cashAdvanceDropsForbiddenAidsByPrefix() {
        val visa = aid("VISA", "A0000000031010")
        val mc = aid("MC", "A0000000041010")
        // A comma-separated list of AID prefixes: A00000000310 starts visa's AID and removes it,
        // while B1 matches no candidate.
        val params = mapOf("CASHADVANCE_NOT_ALLOWED_AIDS" to "A00000000310,B1")
        assertEquals(listOf(mc), filter(listOf(visa, mc), SwipeMode.CONTACT, params, TransactionType2.CASH_ADVANCE))
        // Only cash advance is restricted.
        assertEquals(listOf(visa, mc), filter(listOf(visa, mc), SwipeMode.CONTACT, params))
    }

    @Test
    fun contactKeepsCommonAidsWhenForcedAndTheWholeListWhenNoneIsCommon() {
        val visa = aid("VISA", "A0000000031010")
        val common = aid("US DEBIT", "A0000000980840")
        val forced = mapOf("FORCE_COMMON_AID" to "1")
        // With FORCE_COMMON_AID "1", only the candidate built as common stays. A list with no
        // common AID is kept whole, and without the flag nothing is dropped.
        assertEquals(listOf(common), filter(listOf(visa, common), SwipeMode.CONTACT, forced))
        assertEquals(listOf(visa), filter(listOf(visa), SwipeMode.CONTACT, forced))
        assertEquals(listOf(visa, common), filter(listOf(visa, common), SwipeMode.CONTACT, emptyMap()))
    }

    @Test
    fun contactlessKeepsThePreferredCommonAidAndDropsItsTwinsAndWhatFollows() {
        val a = aid("X", "A0000000031010")
        val b = aid("Y", "A0000000041010")
        val c = aid("X", "A0000000980840")
        val d = aid("Z", "A0000001523010")
        val enabled = mapOf("CONTACTLESS_PROCESS_APP_CANDIDATES_ENABLED" to "1")
        // a goes because it shares the label X with the common AID c, and d goes because it
        // follows c, while b, ahead of c, stays.
        assertEquals(listOf(b, c), filter(listOf(a, b, c, d), SwipeMode.CONTACTLESS, enabled))
        // A common AID first in the list leaves the list as it is.
        assertEquals(listOf(c, a), filter(listOf(c, a), SwipeMode.CONTACTLESS, enabled))
    }
}
