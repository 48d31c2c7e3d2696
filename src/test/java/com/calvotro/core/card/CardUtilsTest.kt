/*
 * Checks CardUtils and AidProfile. CardUtils maps BINs and range strings to card brands, runs the
 * Luhn and CVV checks, and draws the first six digits, the last four, the expiry, the cardholder
 * names, the entry type and the PAN length from a PaymentCard. The card tests show the order of
 * sources: fields set on the card win, then EMV data, then masked track 2, and X placeholders fill
 * in when there is none. AidProfile resolves an AID by prefix.
 */
package com.calvotro.core.card

import com.calvotro.core.CardType2
import com.calvotro.core.EntryType
import com.calvotro.core.aid.AidProfile
import com.calvotro.core.emv.data.EmvTransactionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CardUtilsTest {

    @Test
    fun `card brands follow the BIN ranges`() {
        // Both 222100 and 272099 give MC, so the range ends are inclusive; "411" is too short for
        // any brand, while "411111" gives VISA.
        val cases = mapOf(
            "411111" to CardType2.VISA,
            "222100" to CardType2.MC,
            "272099" to CardType2.MC,
            "545454" to CardType2.MC,
            "371449" to CardType2.AMEX,
            "601100" to CardType2.DISCOVER,
            "353011" to CardType2.JCB,
            "622126" to CardType2.CHINA_UNION_PAY,
            "458612" to CardType2.GIROCARD,
            "507680" to CardType2.EBT,
            "672000" to CardType2.GIROCARD,
            "590000" to CardType2.MAESTRO,
            "XXXXXX" to CardType2.UNKNOWN,
            "411" to CardType2.UNKNOWN,
        )
        // The BIN is the assertion message, so a failure names the case that broke.
        cases.forEach { (bin, type) -> assertEquals(bin, type, CardUtils.getCardType(bin)) }
        assertEquals(CardType2.OTHER, CardUtils.getCardTypeFromPaymentCardConfig("ELO"))
        // "2300" falls inside 222100-272099, while "2721" is past the upper end 2720 of its range.
        assertTrue(CardUtils.matchesBINOrRange("2300", "222100-272099"))
        assertFalse(CardUtils.matchesBINOrRange("2721", "2221-2720"))
    }

    @Test
    fun `card numbers pass only the Luhn check with digits alone`() {
        // Changing the last digit breaks the Luhn sum, and spaces or an empty string fail
        // outright.
        assertTrue(CardUtils.validateCard("4111111111111111"))
        assertFalse(CardUtils.validateCard("4111111111111112"))
        assertFalse(CardUtils.validateCard("4111 1111 1111 1111"))
        assertFalse(CardUtils.validateCard(""))
        // The four-digit CVV passes for the 37-prefixed number and fails for the 4-prefixed one.
        assertTrue(CardUtils.validateCvv("371449635398431", "1234"))
        assertFalse(CardUtils.validateCvv("4111111111111111", "1234"))
    }

    @Test
    fun `card facts come from the fields set, then EMV data, then the masked tracks`() {
        val swiped = PaymentCard().apply {
            // Only track 2 is set: the first six digits come before the asterisks and the last
            // four before '=', and the four digits after '=' are YYMM, so "2512" becomes "1225" as
            // MMYY; 6 + 6 masked + 4 gives length 16.
            transactionData = EmvTransactionData().apply { msrMaskedTrack2 = "476173******0119=2512201" }
        }
        assertEquals("476173", CardUtils.getFirst6(swiped))
        assertEquals("0119", CardUtils.getLast4(swiped))
        assertEquals("1225", CardUtils.getExpiration(swiped))
        assertEquals(EntryType.SWIPED, CardUtils.getEntryType(swiped))
        assertEquals(16, CardUtils.getPanLength(swiped))

        val dipped = PaymentCard().apply {
            first4 = "5413"
            transactionData = EmvTransactionData().apply {
                // first4 was set explicitly, so getFirst6 pads it to "5413XX" instead of taking
                // digits from tag 57; the expiry is read after 'D', so "2712" gives "1227", and
                // the last four come just before it.
                iccMaskedEmv57 = "541333FFFFFF0011D2712201"
                iccApplicationIdentifierCard = "A0000000041010"
                txResult = EmvTransactionData.TransactionMethod.EMV_GO_ONLINE
                iccCardholderName = "444F452F4A414E45" // "DOE/JANE"
            }
        }
        assertEquals("5413XX", CardUtils.getFirst6(dipped))
        assertEquals("0011", CardUtils.getLast4(dipped))
        assertEquals("1227", CardUtils.getExpiration(dipped))
        // The name splits on "/": the part after it is the first name and the part before it is
        // the last name.
        assertEquals("JANE", CardUtils.getFirstName(dipped))
        assertEquals("DOE", CardUtils.getLastName(dipped))
        assertEquals(EntryType.EMV_CONTACT, CardUtils.getEntryType(dipped))
        assertEquals(CardType2.MC, CardUtils.getPaymentCardType(dipped))

        // With no card data, the digits read as X placeholders, and manual entry together with
        // async gives OFFLINE_KEYED.
        val keyed = PaymentCard().apply { manualEntered = true; async = true }
        assertEquals("XXXXXX", CardUtils.getFirst6(keyed))
        assertEquals("XXXX", CardUtils.getLast4(keyed))
        assertEquals(EntryType.OFFLINE_KEYED, CardUtils.getEntryType(keyed))
        // A null card gives a null expiry rather than an exception.
        assertNull(CardUtils.getExpiration(null))
    }

    @Test
    fun `AIDs resolve by prefix in declaration order`() {
        // A longer AID resolves through its prefix, but an AID cut shorter than any profile's AID
        // resolves to null.
        assertEquals(AidProfile.VISA_CREDIT_OR_DEBIT, AidProfile.fromString("A0000000031010"))
        assertEquals(AidProfile.EAPS_ZKA_GERMANY_GIROCARD, AidProfile.fromString("A00000035910100380"))
        assertEquals(CardType2.CHINA_UNION_PAY, AidProfile.fromString("A000000333010101").cardType)
        assertNull(AidProfile.fromString("A00000000310"))
        assertNull(AidProfile.fromString("A0000000031"))
    }
}
