/*
 * Checks how TipPolicy derives its decisions from a merchant's JSON properties, the transaction
 * settings and the device model. The decisions are whether there is a tip and how it is taken,
 * cash back, forced PIN entry and offline payment. It also checks the policy's static helpers for
 * chunking and reading the battery level. Merchants are built as JSON with tips always enabled, so
 * gateway tips, paper signatures and cash back are the only things that vary.
 */
package com.calvotro.bluetooth.device.security

import com.calvotro.common2.model.merchant.Merchant
import com.calvotro.sdk.v3.payments.TipMode
import com.calvotro.sdk.v3.payments.TransactionSettings
import no.nordicsemi.android.ble.data.Data
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class TipPolicyTest {
    /**
     * cashBackEnabled is only put in the JSON when given, so null tests the merchant without that
     * property.
     */
    private fun merchant(gatewayTips: Boolean, paperTips: Boolean = false, cashBack: Boolean? = null) = Merchant(
        JSONObject()
            .put("properties", JSONObject().put("tipsEnabled", true).put("onPaperTipSignatures", paperTips)
                .apply { if (cashBack != null) put("cashBackEnabled", cashBack) })
            .put("gateway", JSONObject().put("enabled", true).put("tipsConfigured", gatewayTips)),
    )

    /**
     * With a null tipMode the settings keep their default, so the merchant decides.
     */
    private fun settings(tipMode: TipMode?) = TransactionSettings().apply { if (tipMode != null) setTipMode(tipMode) }

    @Test
    fun tipModeDecidesOnceTheGatewayTakesTips() {
        // With gateway tips and no mode set, the tip is taken on screen.
        val merchantDefault = TipPolicy(merchant(gatewayTips = true), settings(null))
        assertTrue(merchantDefault.hasTip())
        assertTrue(merchantDefault.usesOnScreenTips())
        assertFalse(merchantDefault.usesPaperTips())

        val noTip = TipPolicy(merchant(gatewayTips = true), settings(TipMode.NO_TIP))
        assertTrue(noTip.isTipSkipped())
        assertFalse(noTip.usesOnScreenTips())

        val paper = TipPolicy(merchant(gatewayTips = true), settings(TipMode.ON_PAPER))
        assertTrue(paper.usesPaperTips())
        assertFalse(paper.usesOnScreenTips())

        // Without a mode, the merchant's paper-signature flag moves tips to paper.
        val merchantPaper = TipPolicy(merchant(gatewayTips = true, paperTips = true), settings(null))
        assertTrue(merchantPaper.usesPaperTips())
        assertFalse(merchantPaper.usesOnScreenTips())

        // Without gateway tips, paper tips are off whatever the mode says.
        assertFalse(TipPolicy(merchant(gatewayTips = false), settings(TipMode.ON_PAPER)).usesPaperTips())
    }

    @Test
    fun devicesDecideOnScreenTips() {
        // With the default device, there is a tip even without gateway tips.
        assertTrue(TipPolicy(merchant(gatewayTips = false), settings(null)).hasTip())
        // On "cardhu", the tip depends on the gateway. Once the gateway takes tips, a
        // before-payment on-screen tip is allowed.
        ShadowBuild.setDevice("cardhu")
        assertFalse(TipPolicy(merchant(gatewayTips = false), settings(null)).hasTip())
        assertTrue(TipPolicy(merchant(gatewayTips = true), settings(TipMode.ON_SCREEN_BEFORE_PAYMENT)).usesOnScreenTips())
        // On "goldenacorn", after-payment on-screen tips are refused, and with no mode set the tip
        // goes to paper.
        ShadowBuild.setDevice("goldenacorn")
        val acorn = TipPolicy(merchant(gatewayTips = true), settings(TipMode.ON_SCREEN_AFTER_PAYMENT))
        assertFalse(acorn.usesOnScreenTips())
        assertTrue(TipPolicy(merchant(gatewayTips = true), settings(null)).usesPaperTips())
    }

    @Test
    fun transactionSettingsOverrideTheMerchantsDefaults() {
        // With neither merchant nor settings, the policy falls back to: no forced PIN, no forced
        // offline payment, cash back disabled and no tip.
        val none = TipPolicy(null, null)
        assertFalse(none.shouldForcePinEntry())
        assertFalse(none.shouldForceOfflinePayment())
        assertTrue(none.isCashBackDisabled())
        assertFalse(none.hasTip())

        assertFalse(TipPolicy(merchant(false, cashBack = true), null).isCashBackDisabled())
        assertTrue(TipPolicy(merchant(false, cashBack = false), null).isCashBackDisabled())
        // These settings override the merchant, whose cashBackEnabled is true.
        val set = TransactionSettings().setDisableCashBack(true).setForcePinEntryOnSwipe(true).setForceOfflinePayment(false)
        val policy = TipPolicy(merchant(false, cashBack = true), set)
        assertTrue(policy.isCashBackDisabled())
        assertTrue(policy.shouldForcePinEntry())
        assertFalse(policy.shouldForceOfflinePayment())
    }

    @Test
    fun chunksAndBatteryLevel() {
        // 10000 bytes in slices of 4080 gives 4080, 4080 and the remaining 1840 (10000 - 8160).
        assertEquals(listOf(4080, 4080, 1840), TipPolicy.splitIntoChunks(ByteArray(10000), 4080).map { it.size })
        // Empty input gives no chunks at all, not one empty chunk.
        assertTrue(TipPolicy.splitIntoChunks(ByteArray(0), 4080).isEmpty())
        // A single byte from 0 to 100 is the level itself. 101, more than one byte, or null all
        // give -1.
        assertEquals(55, TipPolicy.parseBatteryLevel(Data(byteArrayOf(55))))
        assertEquals(100, TipPolicy.parseBatteryLevel(Data(byteArrayOf(100))))
        assertEquals(-1, TipPolicy.parseBatteryLevel(Data(byteArrayOf(101))))
        assertEquals(-1, TipPolicy.parseBatteryLevel(Data(byteArrayOf(50, 0))))
        assertEquals(-1, TipPolicy.parseBatteryLevel(null))
    }
}
