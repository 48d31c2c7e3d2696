/*
 * Decides payment-time options (tips, cash back, forced PIN entry, forced offline payment and DCC)
 * by combining merchant properties with per-transaction settings. The constructor seeds default
 * flags and then calls applySettings, which overwrites them from the merchant when properties
 * exist and keeps the transaction settings when given. Query methods prefer a transaction setting
 * whose isNotNull flag is set and fall back to the merchant-derived flags. Device-model checks
 * change the tip answers. The companion holds separate helpers for reading a one-byte battery
 * level and for chunking bytes.
 */
package com.calvotro.bluetooth.device.security

import com.calvotro.common.logging.Logger2
import com.calvotro.common2.model.merchant.Merchant
import com.calvotro.device.DeviceChecks
import com.calvotro.sdk.v3.payments.TipMode
import com.calvotro.sdk.v3.payments.TransactionSettings
import no.nordicsemi.android.ble.data.Data
import kotlin.math.min

class TipPolicy(clover: Merchant?, transactionSettings: TransactionSettings?) {
    private var hasTip: Boolean
    private var isTipsConfigured: Boolean
    private var onPaperTipSignatures: Boolean
    private var hasCashBack: Boolean
    private var onDeviceTip: Boolean
    /**
     * Null until supplied; getTransactionSettings replaces null with a default instance on first
     * use and keeps it.
     */
    private var transactionSettings: TransactionSettings? = null

    init {
        hasTip = false
        isTipsConfigured = false
        onPaperTipSignatures = false
        hasCashBack = true
        onDeviceTip = true
        applySettings(clover, transactionSettings)
    }

    fun applySettings(clover: Merchant?, transactionSettings: TransactionSettings?) {
        val merchProps = clover?.properties
        // With no merchant or no properties, every flag keeps its current value: the constructor
        // defaults on the first call, earlier values on later calls.
        if(clover == null || merchProps == null) {
            Logger2.warn(
                this,
                "Clover object passed to constructor was null.  Default values will be used."
            )
        } else
        {
            hasTip = merchProps.tipsEnabled == true
            var gateway = clover.gateway
            // isTipsConfigured changes only when a gateway exists and is enabled; otherwise it
            // keeps its prior value.
            if (gateway != null && gateway.isEnabled()) {
                isTipsConfigured = gateway.isTipsConfigured()
            }
            if (merchProps.signatureThreshold != null) {
                // the threshold is read but not stored
                merchProps.signatureThreshold!!
            }
            // When DeviceChecks.isGoldenAcorn() is true, paper tip signatures are on and
            // onDeviceTip is off, whatever the merchant properties say.
            onPaperTipSignatures =
                merchProps.onPaperTipSignatures == true || DeviceChecks.isGoldenAcorn()
            // hasCashBack serves as the fallback answer of isCashBackDisabled. It is true only
            // when cashBackEnabled is explicitly false; a null value gives false.
            hasCashBack = merchProps.cashBackEnabled == false

            onDeviceTip = !onPaperTipSignatures && !DeviceChecks.isGoldenAcorn()
        }
        // A null argument leaves any earlier transactionSettings in place rather than clearing it.
        if (transactionSettings == null) {
            Logger2.error(this, "TransactionSettings object passed to constructor was null.")
        } else {
            this.transactionSettings = transactionSettings
        }
    }
    fun getTransactionSettings(): TransactionSettings {
        if (transactionSettings == null) {
            transactionSettings = TransactionSettings()
        }
        return transactionSettings!!
    }

    fun shouldForcePinEntry(): Boolean {
        val settings = getTransactionSettings()
        // The isNotNull flag tells whether the value was set at all; an unset value answers false
        // here.
        if (settings.isNotNullForcePinEntryOnSwipe) {
            return settings.forcePinEntryOnSwipe
        }
        return false
    }
    fun shouldForceOfflinePayment(): Boolean {
        val settings = getTransactionSettings()
        if (settings.isNotNullForceOfflinePayment) {
            return settings.forceOfflinePayment
        }
        return false
    }
    fun isCashBackDisabled(): Boolean {
        val settings = getTransactionSettings()
        // An explicit disableCashBack wins; otherwise the merchant-derived hasCashBack decides.
        if (settings.isNotNullDisableCashBack) {
            return settings.disableCashBack
        }
        return hasCashBack
    }
    // The merchant's and transaction settings carry no DCC option: DCC is neither forced nor offered.
    fun isDccForced(): Boolean = false
    fun isDccCapable(): Boolean = false
    fun isDccBlocked(): Boolean = !isDccCapable()
    fun hasTip(): Boolean {
        // With tips configured at the gateway, an explicit tipMode decides, and anything but
        // NO_TIP means a tip. Without an explicit tipMode, the merchant's tipsEnabled flag
        // decides. When tips are not configured, the answer falls through to usesOnScreenTips.
        if (isTipsConfigured) {
            val settings = getTransactionSettings()
            return if (settings.isNotNullTipMode) {
                settings.tipMode != TipMode.NO_TIP
            } else hasTip
        }
        return usesOnScreenTips()
    }
    fun isTipSkipped(): Boolean {
        return !hasTip()
    }
    fun usesOnScreenTips(): Boolean {
        if (DeviceChecks.isGoldenAcorn()) {
            return false
        }
        // On cardhu and goldenoak, on-screen tips also need tips configured at the gateway. Other
        // devices skip that check.
        return if (DeviceChecks.isDevice("cardhu") ||
            DeviceChecks.isDevice("goldenoak")
        ) {
            if (isTipsConfigured) {
                val settings = getTransactionSettings()
                if (settings.isNotNullTipMode) {
                    settings.tipMode == TipMode.ON_SCREEN_AFTER_PAYMENT || settings.tipMode == TipMode.ON_SCREEN_BEFORE_PAYMENT
                } else {
                    onDeviceTip && hasTip
                }
            } else {
                false
            }
        } else {
            val settings = getTransactionSettings()
            if (settings.isNotNullTipMode) {
                settings.tipMode == TipMode.ON_SCREEN_AFTER_PAYMENT || settings.tipMode == TipMode.ON_SCREEN_BEFORE_PAYMENT
            } else onDeviceTip && hasTip
        }
    }

    fun usesPaperTips(): Boolean {
        // Paper tips are reported only when tips are configured. ON_PAPER decides when tipMode is
        // set; otherwise it takes tips enabled with onDeviceTip false.
        return if (isTipsConfigured) {
            val settings = getTransactionSettings()
            if (settings.isNotNullTipMode) {
                settings.tipMode == TipMode.ON_PAPER
            } else !onDeviceTip && hasTip
        } else {
            false
        }
    }

    companion object {
        @JvmStatic
        fun parseBatteryLevel(value: Data?): Int {
            // Expects exactly one unsigned byte; for example, 0x57 gives 87. Values 101 to 255, a
            // null value, or an empty or longer payload all give -1.
            if (value != null && value.size() == 1) {
                val batteryLevel = value.getIntValue(Data.FORMAT_UINT8, 0) ?: -1
                if (batteryLevel >= 0 && batteryLevel < 100 + 1) return batteryLevel
            }
            return -1
        }

        @JvmStatic
        fun splitIntoChunks(data: ByteArray, chunkSize: Int): List<ByteArray> {
            val chunks = mutableListOf<ByteArray>()
            var currentByte = 0

            // Splits the same way as FirmwareUtils.splitIntoChunks: 5 bytes with chunkSize 2 give
            // chunks of 2, 2 and 1 bytes.
            while (currentByte < data.size) {

                val startByte = currentByte
                // each chunk holds at most chunkSize bytes
                currentByte += chunkSize

                val endByte = min(currentByte, data.size)

                chunks.add(data.copyOfRange(startByte, endByte))
            }

            return chunks
        }
    }
}
