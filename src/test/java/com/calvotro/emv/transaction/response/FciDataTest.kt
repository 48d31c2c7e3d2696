/*
 * Checks FciData's reading of error indicators: bytes 0 to 2 give the three error levels, bytes 3
 * and 4 give the status word, and byte 5 gives the message.
 */
package com.calvotro.emv.transaction.response

import com.calvotro.payment.model.CardStatusCode
import org.junit.Assert.assertEquals
import org.junit.Test

class FciDataTest {
    @Test
    fun `error indicators give the three levels, the status word and the message, FF or a missing byte showing none`() {
        val fci = FciData(byteArrayOf(0x01, 0x0A, 0x02, 0x6A.toByte(), 0x81.toByte(), 0x0F))
        assertEquals(FciData.Level1ErrorType.TIME_OUT_ERROR, fci.level1Error)
        assertEquals(FciData.Level2ErrorType.EMPTY_CANDIDATE_LIST, fci.level2Error)
        assertEquals(FciData.Level3ErrorType.STOP, fci.level3Error)
        // The two bytes 6A 81 read big-endian as 0x6A81.
        assertEquals(0x6A81, fci.statusWord)
        assertEquals(CardStatusCode.x0F_PROCESSING_ERROR, fci.message)

        // FF in the message byte means no message.
        assertEquals(CardStatusCode.x00_N_A, FciData(byteArrayOf(0, 0, 0, 0, 0, 0xFF.toByte())).message)
        // With only five bytes the message byte is absent, which also reads as x00_N_A rather than
        // failing.
        assertEquals(CardStatusCode.x00_N_A, FciData(byteArrayOf(0, 0, 0, 0, 0)).message)
    }
}
