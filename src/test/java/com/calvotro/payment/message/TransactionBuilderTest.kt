/*
 * Checks TransactionBuilder in both directions. buildCardData turns an online reply, given either
 * as one TLV block or as separate fields, into a response code plus the TLV data handed to the
 * card. buildRequest turns the kernel's tags into chip or swipe card data through a TagFilter.
 */
package com.calvotro.payment.message

import com.calvotro.core.CardType2
import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.transaction.AuthResponseCode
import com.calvotro.payment.api.error.ValidationException
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.CardReading
import com.calvotro.payment.model.CardSource
import com.calvotro.payment.model.EmvCardData
import com.calvotro.payment.model.SwipeCardData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The online response handed to the reader (approve/decline) and the card data built from the kernel's tags. */
@RunWith(RobolectricTestRunner::class)
class TransactionBuilderTest {

    /**
     * Turns the response code's bytes back into text with the platform default charset, so each
     * assert compares two-character strings such as "05".
     */
    private fun arc(code: AuthResponseCode) = String(code.arc)

    @Test
    fun `an issuer response as TLV sets the decline code from 8A and hands the rest to the card`() {
        // 70 { 8A "05", 91 issuer authentication data }
        val response = TransactionBuilder.buildCardData(CardReading.PAID,
            CardSource(tlvHex = "700E8A0230359108A1B2C3D4E5F60708"))
        // The outer 70 block has length 0x0E = 14: 8A with two value bytes makes 4 bytes, and 91
        // with eight value bytes makes 10.
        assertEquals("05", arc(response))
        assertArrayEquals(TransactionBuilder.fromHex("A1B2C3D4E5F60708"), response.status.findByTag(0x91).value)
        // 8A is taken out of the card's data, so the code travels only in the response's own
        // field.
        assertNull(response.status.findByTag(0x8A))
    }

    @Test
    fun `separate fields give the approval, and scripts, issuer data and auth code reach the card`() {
        val source = CardSource(authCode = "A1", issuerAuthData = "0102", script1 = "9F1801AA",
            script2 = "9F1801BB", responseCode = "10")
        val response = TransactionBuilder.buildCardData(CardReading.PAID, source)
        // a paid "10" (approved with the terminal's own check) is answered as "00"
        assertEquals("00", arc(response))
        assertTrue(source.consumed)
        assertArrayEquals(byteArrayOf(1, 2), response.status.findByTag(0x91).value)
        assertNotNull(response.status.findByTag(0x71))
        assertNotNull(response.status.findByTag(0x72))
        // The auth code goes into 89 as the bytes of its characters, while issuerAuthData "0102"
        // is read as hex into the two bytes of 91.
        assertArrayEquals("A1".toByteArray(), response.status.findByTag(0x89).value)

        // The 10-to-00 rewrite applies to a paid reading only: a refunded reading keeps "10" as
        // given.
        val refund = TransactionBuilder.buildCardData(CardReading.REFUNDED, CardSource(responseCode = "10"))
        assertEquals("10", arc(refund))
    }

    @Test
    fun `without a two-character response code a paid reading defaults to approved`() {
        // A three-character "051" counts as no code at all, and a refunded reading with no code
        // also comes back "00".
        assertEquals("00", arc(TransactionBuilder.buildCardData(CardReading.PAID, CardSource(responseCode = "051"))))
        assertEquals("00", arc(TransactionBuilder.buildCardData(CardReading.REFUNDED, CardSource())))
    }

    /**
     * Lists 9F02, 9F39 and 9F35 in that order and supplies 9F35 = 22 as the default, while matches
     * answers false for every tag.
     */
    private val filter = object : TransactionBuilder.TagFilter {
        override val defaultTag: Tlv? = Tlv(0x9F35, byteArrayOf(0x22))
        override val tags = listOf(0x9F02, 0x9F39, 0x9F35)
        override fun matches(root: Tlv, tlv: Tlv) = false
    }

    private fun kernelTags() = Tlv.newComposite()
        .addChild(Tlv(0x9F02, TransactionBuilder.fromHex("000000001000")))
        .addChild(Tlv(0x9F39, byteArrayOf(0x98.toByte())))
        // card interface flags: contact and contactless
        .addChild(Tlv(14666828, byteArrayOf(0x05)))

    @Test
    fun `chip data keeps the filtered tags with the default, maps entry mode 98 to 07 and reports the interfaces`() {
        val data = TransactionBuilder.buildRequest(CardData.EntryKind.EMV, kernelTags(), filter, false,
            CardType2.VISA) as EmvCardData
        // 9F02 and 9F39 come from the kernel tags, 9F35 01 22 comes from the filter's default, and
        // the unlisted tag is left out; 9F39 keeps its raw 98 even though posEntryMode reports 07.
        assertEquals("9F02060000000010009F3901989F350122", data.paymentData.rawTlv)
        assertEquals("07", data.paymentData.posEntryMode)
        assertEquals(6.toByte(), data.otherInfo.status)
    }

    @Test(expected = ValidationException::class)
    fun `a swipe keeps no raw TLV and a missing entry kind is refused`() {
        // The expected exception has to come from the final call, so each assertion before it must
        // pass, because a failed assertion is not a ValidationException.
        val swipe = TransactionBuilder.buildRequest(CardData.EntryKind.SWIPE, kernelTags(), filter, false,
            CardType2.VISA) as SwipeCardData
        assertNull(swipe.paymentData.rawTlv)
        assertEquals("07", swipe.paymentData.posEntryMode)
        TransactionBuilder.buildRequest(null, kernelTags(), filter, false, CardType2.VISA)
    }
}
