/*
 * Checks that ConfigKeys turns settings into the reader's parameter packet and that TlvCollection
 * parses that packet back. The packet starts with three two-byte lengths: the body, the EMV
 * section and the contactless section. Whatever is left of the body after those two sections is
 * read as custom entries. The tests also cover TlvCollection.parse with a two-byte length field,
 * reading whole numbers from settings, the pre-auth CVM flag read into a PaymentRequest policy,
 * and intToBcd.
 */
package com.calvotro.core.emv.data

import com.calvotro.core.emv.data.ConfigKeys.ConfigKey
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.core.emv.tlv.TlvCollection
import com.calvotro.core.emv.tlv.TlvEntry
import com.calvotro.core.policy.PaymentRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigKeysTest {
    private fun hex(s: String) = AidUtils.hexToBytes(s)

    @Test
    fun `the EMV packet built from the settings parses back into its EMV and custom entries`() {
        val config = ConfigKeys()
        // Numeric strings become two-byte BCD, so "840" is stored as 0840 under 5F2A and "250" as
        // 0250 under 9F1A.
        config.setParam(ConfigKey.CURRENCY_CODE, "840")
        config.setParam(ConfigKey.TERMINAL_COUNTRY, "250")
        config.setParam(ConfigKey.CVM_MASK, "E0")

        val packet = config.toEmvParams(false, true, false, false)
        val parsed = TlvCollection(packet)

        // Keys the map by tag hex, so each entry can be looked up by its tag string.
        val emv = parsed.emvEntries.associate { AidUtils.toHex(it.encodeTag()) to AidUtils.toHex(it.value) }
        assertEquals("0840", emv["5F2A"])
        assertEquals("0250", emv["9F1A"])
        assertTrue(parsed.contactlessEntries.isEmpty())
        // The CVM mask is a reader tag, so the custom check files it apart from the EMV ones.
        assertEquals(1, parsed.customEntries.size)
        assertEquals(AidUtils.APPLICATION_CVM_MASK, AidUtils.fromBytes(parsed.customEntries[0].encodeTag()))
        assertArrayEquals(hex("E0"), parsed.customEntries[0].value)
    }

    @Test
    fun `a packet's header splits its records into EMV, contactless and custom sections`() {
        // The three lists are written as EMV records, custom records and contactless records; the
        // contactless section follows the EMV one directly.
        val packet = ConfigKeys.toEmvPacket(
            listOf(TlvEntry(AidUtils.TERMINAL_TYPE, hex("22"))),
            listOf(TlvEntry(AidUtils.QUICK_CHIP_TX, byteArrayOf(1))),
            listOf(TlvEntry(AidUtils.AIDS_LIST, true, hex("A0000000031010"))))
        // header: body length 5 + 13 + 5 = 23, EMV section 5, contactless section 13 (4-byte tag)
        assertArrayEquals(hex("00170005000D"), packet.copyOf(6))

        val parsed = TlvCollection(packet)
        assertEquals(AidUtils.TERMINAL_TYPE, AidUtils.fromBytes(parsed.emvEntries.single().encodeTag()))
        val contactless = parsed.contactlessEntries.single()
        assertTrue(contactless.constructed)
        assertArrayEquals(hex("A0000000031010"), contactless.value)
        // Bytes 11 to 24 follow the 6-byte header and the 5-byte EMV section, and re-encoding the
        // entry yields exactly those 13 bytes.
        assertArrayEquals(packet.copyOfRange(11, 24), contactless.toBytes())
        assertEquals(AidUtils.QUICK_CHIP_TX, AidUtils.fromBytes(parsed.customEntries.single().encodeTag()))
    }

    @Test
    fun `modified TLV parsing keeps known tags, skips unknown ones and refuses a value past the end`() {
        // Width 2 means two-byte lengths: 9F02 0006 and six bytes, then an unknown tag 1234 with
        // one byte, which is skipped, then 5F2A 0002 0840.
        val parsed = TlvCollection.parse(hex("9F02000600000000100012340001AA5F2A00020840"), 2)
        assertEquals(listOf("9F02", "5F2A"), parsed.emvEntries.map { AidUtils.toHex(it.encodeTag()) })
        assertArrayEquals(hex("000000001000"), parsed.emvEntries[0].value)

        // A null buffer gives an empty collection instead of failing.
        assertTrue(TlvCollection.parse(null, 2).emvEntries.isEmpty())
        try {
            // The length says 6 bytes, but only 3 follow.
            TlvCollection.parse(hex("9F020006000000"), 2)
            throw AssertionError("a value running past the buffer must be refused")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun `numeric settings read only as whole numbers, and the policy follows the pre-auth CVM flag`() {
        val config = ConfigKeys()
        config.setParam(ConfigKey.MAX_TIP_AMOUNT, "2500")
        // "12.5" is not a whole number, so it reads as null, the same as MAX_SALE_AMOUNT, which
        // was never set.
        config.setParam(ConfigKey.MIN_SALE_AMOUNT, "12.5")
        assertEquals(2500L, config.getLongParam(ConfigKey.MAX_TIP_AMOUNT))
        assertNull(config.getLongParam(ConfigKey.MIN_SALE_AMOUNT))
        assertNull(config.getIntegerParam(ConfigKey.MAX_SALE_AMOUNT))

        // "01" turns pre-auth CVM on, but "true" does not.
        config.setParam(ConfigKey.PREAUTH_SUPPORTS_CVM, "01")
        assertTrue(PaymentRequest.createPolicy(config).supportsPreAuthCvm())
        config.setParam(ConfigKey.PREAUTH_SUPPORTS_CVM, "true")
        assertFalse(PaymentRequest.createPolicy(config).supportsPreAuthCvm())
        // BCD packs two digits per byte, so 840 gives 08 40; 10000 has five digits, more than two
        // bytes hold, and gives null.
        assertEquals(byteArrayOf(0x08, 0x40).toList(), ConfigKeys.intToBcd(840).toList())
        assertNull(ConfigKeys.intToBcd(10000))
    }
}
