/*
 * Checks hex printing and big-endian reads of HexUtils in this package, including null input,
 * empty input and negative bytes.
 */
package app.logging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HexUtilsTest {
    @Test
    fun `bytes print as upper-case hex, two digits each, negative bytes included`() {
        assertEquals("00A7FF10", HexUtils.toHex(byteArrayOf(0, 0xA7.toByte(), -1, 0x10)))
        assertEquals("", HexUtils.toHex(ByteArray(0)))
        assertNull(HexUtils.toHex(null))
    }

    @Test
    fun `big-endian reads keep no sign extension from the lower bytes`() {
        val bytes = byteArrayOf(0x7F, 0x12, 0xFF.toByte(), 0x00, 0x01, 0x02)
        assertEquals(0x12FF.toShort(), HexUtils.readShort(bytes, 1))
        // The bytes FF 00 01 02 form 0xFF000102, a negative int, while 00 00 01 02 give 258.
        assertEquals(0xFF000102.toInt(), HexUtils.readInt(bytes, 2))
        assertEquals(258, HexUtils.readInt(byteArrayOf(0, 0, 1, 2), 0))
    }
}
