/*
 * Checks ResultParameters: payment mode, transaction status and CVM are mapped only for codes
 * inside their ranges, and anything else reads as N_A.
 */
package com.calvotro.emv.transaction.response

import org.junit.Assert.assertEquals
import org.junit.Test

class ResultParametersTest {
    @Test
    fun `payment mode, transaction status and CVM are read only inside their code ranges`() {
        val read = ResultParameters(byteArrayOf(0x03, 0x0C, 0x01, 0x03, 0x01))
        assertEquals(PaymentMode.CONTACT, read.paymentMode)
        assertEquals(TransactionStatus.APPROVED, read.transactionStatus)
        assertEquals(CvmType.OBTAIN_SIGNATURE, read.cvmType)
        // Only the third byte changes, from 01 to 02, and the status turns from APPROVED to
        // DECLINED.
        assertEquals(TransactionStatus.DECLINED, ResultParameters(byteArrayOf(0x03, 0x0C, 0x02, 0x03, 0x01)).transactionStatus)

        // Each field's code is moved outside its range, so all three read as N_A.
        val outside = ResultParameters(byteArrayOf(0x03, 0x09, 0x03, 0x05, 0x01))
        assertEquals(PaymentMode.N_A, outside.paymentMode)
        assertEquals(TransactionStatus.N_A, outside.transactionStatus)
        assertEquals(CvmType.N_A, outside.cvmType)
    }
}
