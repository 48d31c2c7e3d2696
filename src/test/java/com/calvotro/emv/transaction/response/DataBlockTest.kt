/*
 * Checks DataBlock: its first byte selects the CardStatusCode to show, and 00 or FF means none is
 * present.
 */
package com.calvotro.emv.transaction.response

import com.calvotro.payment.model.CardStatusCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DataBlockTest {
    @Test
    fun `a data block's first byte is the message shown, 00 and FF showing none`() {
        val insert = DataBlock(byteArrayOf(0x18, 0x00, 0x00, 0x0A))
        assertTrue(insert.isPresent)
        assertEquals(CardStatusCode.x18_INSERT_OR_SWIPE_CARD, insert.message)
        // The trailing bytes 00 00 0A give a hold time of 10.
        assertEquals(10, insert.holdTime)

        // Both 00 and FF give no message and read as x00_N_A.
        for (none in listOf<Byte>(0x00, 0xFF.toByte())) {
            val block = DataBlock(byteArrayOf(none, 0x00, 0x00, 0x00))
            assertFalse(block.isPresent)
            assertEquals(CardStatusCode.x00_N_A, block.message)
        }
    }
}
