package com.calvotro.emv.transaction.response

import com.calvotro.core.tlv.Tlv
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TransactionResult2Test {
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun `a response record gives its exit condition, applications and kept reader tags`() {
        // 9F39 contactless chip, D2 get PIN, E7 { 61 { 4F, 50, 87 }, 9F06, DA }, DFCC12, C1
        val record = Tlv.parse(hex("9F390107" + "D20104" +
                "E716" + "610C" + "4F02A001" + "5003564953" + "870180" + "9F0602A001" + "DA01FF" +
                "DFCC120101" + "C10100"))
        val result = TransactionResult2(record)

        assertEquals(EntryMode2.CTLSS_EMV_MODE, result.entryMode)
        // No C7 tag: the interface follows the entry mode.
        assertEquals(InterfaceType.CL_TYPE_EMV, result.interfaceType)
        assertEquals(EcIndicator.EC_CNT_EVENT_GET_PIN, result.status)
        // An exit condition was reported, so the outcome stays unset.
        assertEquals(OutcomeStatus.N_A, result.outcome)

        val app = result.applications.single()
        assertEquals("VIS", app.label)
        assertArrayEquals(hex("A001"), app.aid)
        assertEquals(255, app.sequence)
        assertTrue(app.isFlagSet)

        // Only the DFCC-prefixed tag is kept; C1 is dropped.
        assertEquals(listOf(0xDFCC12), result.emptyRecord.children.map { it.tag })
    }

    @Test
    fun `a reported interface wins over the entry mode and an empty record ends the application`() {
        val result = TransactionResult2(Tlv.parse(hex("9F390105" + "C70102" + "D00103")))
        assertEquals(InterfaceType.MAGSTRIPE, result.interfaceType)
        assertEquals(OutcomeStatus.APPROVED, result.outcome)

        val empty = TransactionResult2(Tlv.newComposite())
        assertEquals(OutcomeStatus.END_APPLICATION, empty.outcome)
        assertEquals(InterfaceType.N_A, empty.interfaceType)
    }
}
