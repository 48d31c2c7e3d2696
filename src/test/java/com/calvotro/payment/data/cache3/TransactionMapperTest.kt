package com.calvotro.payment.data.cache3

import android.util.Base64
import com.calvotro.core.emv.data.EmvTransactionData.CvmResult2
import com.calvotro.core.emv.data.EmvTransactionData.TransactionMethod
import com.calvotro.payment.model.EmvPaymentData
import com.calvotro.payment.model.OtherInfo
import com.calvotro.payment.model.TransactionType2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The card data the reader gives, mapped to the transaction record the gateway receives. */
@RunWith(RobolectricTestRunner::class)
class TransactionMapperTest {

    private fun payment(entryMode: String, cvm: Int) = EmvPaymentData().apply {
        posEntryMode = entryMode
        cvmResults = byteArrayOf(cvm.toByte(), 0, 2)
    }

    @Test
    fun entryModeAndCvmByteGiveTheMethodAndVerification() {
        fun map(entryMode: String, cvm: Int, type: TransactionType2 = TransactionType2.SALE) =
            TransactionMapper.mapTransactionData(null, null, payment(entryMode, cvm), type)

        val chip = map("05", 0x42)
        assertEquals(TransactionMethod.EMV_GO_ONLINE, chip.txResult)
        assertEquals(CvmResult2.ONLINE_PIN, chip.cvmResult)
        assertEquals("420002", chip.iccCvmResults)
        // Code 1 is the device's own verification only on contactless, else offline PIN.
        assertEquals(CvmResult2.DEVICE, map("07", 0x01).cvmResult)
        assertEquals(CvmResult2.PIN, map("05", 0x01).cvmResult)
        // The upper bits are dropped: 0x5E is signature like 0x1E.
        assertEquals(CvmResult2.SIGNATURE, map("05", 0x5E).cvmResult)
        // An unknown code: no CVM online, a signature for a swipe.
        assertEquals(CvmResult2.NO_CVM_REQUIRED, map("91", 0x3A).cvmResult)
        val swipe = map("90", 0x3A)
        assertEquals(TransactionMethod.MSR, swipe.txResult)
        assertEquals(CvmResult2.SIGNATURE, swipe.cvmResult)
        // Swiped or keyed credit carries no verification, whatever the card said.
        assertNull(map("90", 0x1E, TransactionType2.CREDIT).cvmResult)
        assertEquals(TransactionMethod.MANUAL, map("01", 0x1E).txResult)
    }

    @Test
    fun encryptedTrackTwoTravelsAsBase64OfItsBytes() {
        val other = OtherInfo(sredDataTrack2 = "0A1B2C")
        val record = TransactionMapper.mapTransactionData(null, other, payment("05", 0x1F), TransactionType2.SALE)
        assertEquals(CvmResult2.NO_CVM_REQUIRED, record.cvmResult)
        assertEquals("0A1B2C", record.sred)
        assertArrayEquals(byteArrayOf(0x0A, 0x1B, 0x2C), Base64.decode(record.transArmorEncryptedEmvTag57, Base64.NO_WRAP))
        // Without the other info nothing is encrypted.
        assertNull(TransactionMapper.mapTransactionData(null, null, payment("05", 0x1F), TransactionType2.SALE).transArmorEncryptedEmvTag57)
    }
}
