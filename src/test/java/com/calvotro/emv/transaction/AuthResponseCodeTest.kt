/*
 * Checks AuthResponseCode: setArc turns ARC "10" into APPROVED_ARC only for a PAID reading, keeps
 * other ARCs and readings, and refuses more than two bytes. applyStatus merges status TLVs into
 * one composite, where a repeated tag replaces the earlier one and null changes nothing.
 */
package com.calvotro.emv.transaction

import com.calvotro.core.tlv.Tlv
import com.calvotro.payment.model.CardReading
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class AuthResponseCodeTest {
    /**
     * The ASCII bytes of "10", two bytes.
     */
    private val ten = "10".toByteArray()

    @Test
    fun `a paid reading turns ARC 10 into 00, other ARCs and readings stay, and only two bytes are taken`() {
        assertArrayEquals(AuthResponseCode.APPROVED_ARC, AuthResponseCode().setArc(ten, CardReading.PAID).arc)
        assertArrayEquals(ten, AuthResponseCode().setArc(ten, CardReading.REFUNDED).arc)
        assertArrayEquals("05".toByteArray(), AuthResponseCode().setArc("05".toByteArray(), CardReading.PAID).arc)

        val code = AuthResponseCode()
        // A three-byte ARC is refused, and the code keeps its earlier two zero bytes.
        assertThrows(IllegalArgumentException::class.java) { code.setArc("100".toByteArray(), CardReading.PAID) }
        assertArrayEquals(byteArrayOf(0, 0), code.arc)
    }

    @Test
    fun `status data is merged, a repeated tag replacing the earlier one`() {
        val code = AuthResponseCode()
        val first = Tlv.newComposite().addChild(Tlv(0x91, byteArrayOf(1))).addChild(Tlv(0x89, byteArrayOf(2)))
        // applyStatus returns the same object, so calls chain; the trailing null adds nothing.
        assertSame(code, code.applyStatus(first).applyStatus(Tlv(0x91, byteArrayOf(3))).applyStatus(null))

        // Tag 91 was replaced by the later value 3 rather than added again, so two children
        // remain.
        assertEquals(2, code.status.childCount)
        assertArrayEquals(byteArrayOf(2), code.status.findByTag(0x89).value)
        assertArrayEquals(byteArrayOf(3), code.status.findByTag(0x91).value)
    }
}
