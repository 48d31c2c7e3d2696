/*
 * Maps reader option flags supplied by an OptionSource onto bit values and packs the enabled ones
 * into an eight-byte little-endian mask. Each constant overrides isEnabled to read its own flag
 * from the source. toBitmask ORs together the bit of every constant that reports true.
 */
package com.calvotro.emv.transaction

import java.nio.ByteBuffer
import java.nio.ByteOrder

private const val BIT_VALUE_1 = 0x01L
private const val BIT_VALUE_2 = 0x02L
private const val BIT_VALUE_3 = 0x04L
private const val BIT_VALUE_4 = 0x08L
private const val BIT_VALUE_5 = 0x10L
private const val BIT_VALUE_6 = 0x20L

/**
 * Enumerates the various reader options (legacy reader bits)
 */
enum class ReaderOption(val bitValue: Long) {
    ENABLE_ENHANCED_CVV_MODE(BIT_VALUE_1) {
        override fun isEnabled(source: OptionSource): Boolean {
            return source.isEnhancedCvv
        }
    },
    /**
     * Set when either breakout flag is true, so two source properties share one bit.
     */
    ENABLE_CTLS_FINAL_SELECT_BREAKOUT(BIT_VALUE_2) {
        override fun isEnabled(source: OptionSource): Boolean {
            return source.isCtlsSelectBreakout || source.isCtlsBreakoutAlt
        }
    },
    ENABLE_CARD_EMULATOR_MODE(BIT_VALUE_3) {
        override fun isEnabled(source: OptionSource): Boolean {
            return source.isCardEmulator
        }
    },
    ENABLE_APDU_TRACE(BIT_VALUE_4) {
        override fun isEnabled(source: OptionSource): Boolean {
            return source.isApduTrace
        }
    },
    ENABLE_PLAINTEXT_TRACK2(BIT_VALUE_5) {
        override fun isEnabled(source: OptionSource): Boolean {
            return source.isPlaintextTrack2
        }
    },
    RESET_LEGACY_BITS(BIT_VALUE_6) {
        override fun isEnabled(source: OptionSource): Boolean {
            return source.isLegacyReset
        }
    };

    abstract fun isEnabled(source: OptionSource): Boolean

    interface OptionSource {
        val isEnhancedCvv: Boolean
        val isCtlsSelectBreakout: Boolean
        val isCardEmulator: Boolean
        val isCtlsBreakoutAlt: Boolean
        val isApduTrace: Boolean
        val isPlaintextTrack2: Boolean
        val isLegacyReset: Boolean
    }

    companion object {
        /**
         * Generates a little-endian bitmask from the options enabled by the given source
         * @param source An object that implements the ReaderOption.OptionSource interface
         * @return a little-endian bit mask
         */
        @JvmStatic
        fun toBitmask(source: OptionSource): ByteArray {
            // Example: enhanced CVV (0x01) plus APDU trace (0x08) gives 0x09, written as 09 00 00
            // 00 00 00 00 00. With no option enabled, all eight bytes stay zero.
            val bitmask = ByteArray(8)
            var value: Long = 0
            // Because the bits are ORed, enum order does not affect the result. A new constant
            // needs its own bit value, or it would merge with the option that already uses that
            // bit.
            for (option in entries) {
                if (option.isEnabled(source)) {
                    value = value or option.bitValue
                }
            }
            ByteBuffer.wrap(bitmask).order(ByteOrder.LITTLE_ENDIAN).putLong(value)
            return bitmask
        }
    }
}
