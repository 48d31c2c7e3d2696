/*
 * Checks ReaderOption.toBitmask, which ORs a bit for each enabled option of an OptionSource into
 * an eight-byte little-endian mask.
 */
package com.calvotro.emv.transaction

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class ReaderOptionTest {
    /**
     * Every option defaults to false, so each case enables only the options it checks.
     */
    private class Source(
        override val isEnhancedCvv: Boolean = false,
        override val isCtlsSelectBreakout: Boolean = false,
        override val isCardEmulator: Boolean = false,
        override val isCtlsBreakoutAlt: Boolean = false,
        override val isApduTrace: Boolean = false,
        override val isPlaintextTrack2: Boolean = false,
        override val isLegacyReset: Boolean = false
    ) : ReaderOption.OptionSource

    @Test
    fun `enabled options are OR-ed into an eight-byte little-endian mask`() {
        // Together, enhanced CVV, the alternate breakout and APDU trace give 0x0B in the low byte,
        // with the seven higher bytes zero.
        assertArrayEquals(byteArrayOf(0x0B, 0, 0, 0, 0, 0, 0, 0),
            ReaderOption.toBitmask(Source(isEnhancedCvv = true, isCtlsBreakoutAlt = true, isApduTrace = true)))
        // Legacy reset alone sets 0x20 in the low byte.
        assertArrayEquals(byteArrayOf(0x20, 0, 0, 0, 0, 0, 0, 0),
            ReaderOption.toBitmask(Source(isLegacyReset = true)))
    }
}
