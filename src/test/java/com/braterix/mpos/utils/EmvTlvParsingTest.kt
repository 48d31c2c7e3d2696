/*
 * Tests the TLV parsing the SDK relies on. The SDK's parseTlvMap is checked for multi-byte tags,
 * long-form lengths, the 00 terminator and truncated input. The reader library's unpackTLVs is
 * checked for how the data type changes tag reading. EmvUtils is checked for mapping an AID to a
 * card brand.
 */
package com.braterix.mpos.utils

import com.tortebex.easylink.model.DataModel
import com.tortebex.easylink.util.tlv.TLVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmvTlvParsingTest {

    @Test
    fun emvTlvMapReadsMultiByteTagsAndLongLengths() {
        // A 130-byte value; 130 is above 127, so it needs the long length form 81 82 (one length
        // byte follows, 0x82 = 130).
        val long = "AB".repeat(130)
        // The input holds, in order: 9F02 with 6 bytes, 5F2A with 2, a three-byte tag 9F8101 with
        // 1 byte FF, DF01 with the 130 bytes, then a 00 byte, and 9C after it.
        val map = parseTlvMap("9F02060000000015005F2A020840" + "9F8101" + "01" + "FF" + "DF01" + "8182" + long + "00" + "9C0100")
        assertEquals("000000001500", map["9F02"]!!.value)
        assertEquals("0840", map["5F2A"]!!.value)
        assertEquals("FF", map["9F8101"]!!.value)
        assertEquals(130, map["DF01"]!!.length)
        // A 00 tag ends the data
        assertTrue("9C" !in map)
        // The tag declares 6 bytes but fewer follow, so nothing is returned, not even a partial
        // entry.
        assertTrue(parseTlvMap("9F0206000").isEmpty())
    }

    @Test
    fun readerTlvsUseTwoByteTagsForConfigurationAndEmvTagsForTransactions() {
        // In configuration data, 9F02 is read as one two-byte tag with length 01.
        val config = TLVUtils.unpackTLVs(DataModel.DataType.CONFIGURATION_DATA, "9F020107".hexToBytes())!!
        assertEquals("9F02", config[0].tag.bytesToHex())
        // In transaction data, the EMV tag rules apply: 9F02 takes two bytes and 57 takes one, so
        // two TLVs come out.
        val trans = TLVUtils.unpackTLVs(DataModel.DataType.TRANSACTION_DATA, "9F020101570481111111".hexToBytes())!!
        assertEquals(listOf("9F02", "57"), trans.map { it.tag.bytesToHex() })
        assertEquals("81111111", trans[1].value.bytesToHex())
        // Tag 57 declares 4 bytes but only one follows, and the whole unpack yields null.
        assertNull(TLVUtils.unpackTLVs(DataModel.DataType.TRANSACTION_DATA, "570481".hexToBytes()))
    }

    @Test
    fun cardBrandComesFromTheAidPrefix() {
        // The AID is matched whatever its case. A prefix that matches no known brand gives UNKNOWN
        // instead of an error.
        assertEquals(CardBrand.VISA, EmvUtils.getCardTypeFromAid("a0000000032010"))
        assertEquals(CardBrand.MASTERCARD, EmvUtils.getCardTypeFromAid("A0000000041010"))
        assertEquals(CardBrand.UNKNOWN, EmvUtils.getCardTypeFromAid("A0000009991010"))
    }
}
