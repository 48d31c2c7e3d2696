/*
 * Checks Tlv parsing and encoding: a constructed template and its nested children, one- and
 * two-byte long-form lengths, a root that holds several top-level elements, building and trimming
 * a composite, and the size limit on a value. Several tests compare the re-encoded bytes with the
 * input, so parse and encode must agree byte for byte.
 */
package com.calvotro.core.tlv

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TlvTest {
    /**
     * Reads two hex characters per byte.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun `a constructed FCI template parses into its children and encodes back to the same bytes`() {
        // 6F { 84 (AID), A5 { 50 (label) } }
        val bytes = hex("6F0E8407A0000000031010A503500156")
        // Length 0E = 14: 84 07 with its AID is 9 bytes, and A5 03 wrapping 50 01 56 is 5.
        val fci = Tlv.parse(bytes)

        assertEquals(0x6F, fci.tag)
        assertTrue(fci.isComposed)
        assertArrayEquals(hex("A0000000031010"), fci.findByTag(0x84).value)
        // findByTag searches nested children, since 50 sits inside A5.
        assertArrayEquals(hex("56"), fci.findByTag(0x50).value)
        assertNull(fci.findByTag(0x9F38))
        assertArrayEquals(bytes, fci.encoded)
    }

    @Test
    fun `lengths over 127 take the long forms`() {
        // 128 needs the 81 form (81 80); 300 = 0x012C needs the 82 form (82 01 2C); only the tag
        // and length bytes are compared.
        assertArrayEquals(hex("5A8180"), Tlv(0x5A, ByteArray(128)).encoded.copyOf(3))
        assertArrayEquals(hex("5A82012C"), Tlv(0x5A, ByteArray(300)).encoded.copyOf(4))
        val parsed = Tlv.parse(Tlv(0x9F10, ByteArray(200) { it.toByte() }).encoded)
        assertEquals(0x9F10, parsed.tag)
        assertEquals(200, parsed.valueLength)
    }

    @Test
    fun `several top-level elements stay under a root that encodes as their concatenation`() {
        val bytes = hex("9F02060000000010005F2A020840")
        // Two top-level elements are wrapped in a root whose own encoding adds no tag or length.
        val root = Tlv.parse(bytes)

        assertTrue(root.isRoot)
        assertEquals(2, root.childCount)
        assertArrayEquals(hex("0840"), root.findByTag(0x5F2A).value)
        assertArrayEquals(bytes, root.encoded)
    }

    @Test
    fun `a composite built from children encodes them and re-encodes after a removal`() {
        val root = Tlv.newComposite()
        root.addChild(Tlv(0x9A, hex("261216")))
        root.addChild(Tlv(0x9C, hex("00")))
        assertArrayEquals(hex("9A032612169C0100"), root.encoded)

        // Removal by tag re-encodes the composite from the children that remain.
        root.removeChild(0x9A)
        assertArrayEquals(hex("9C0100"), root.encoded)
    }

    @Test(expected = IllegalArgumentException::class)
    fun `a value over 32 KB is refused`() {
        // 0x8000 = 32768 bytes is refused.
        Tlv(0x5A, ByteArray(0x8000))
    }
}
