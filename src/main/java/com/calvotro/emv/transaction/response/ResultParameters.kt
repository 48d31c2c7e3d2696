/*
 * Decodes the first five bytes of an error information record into payment mode, CVM type and
 * transaction status. Each value stays N_A when its byte is out of range.
 */
package com.calvotro.emv.transaction.response

/**
 * Result parameters read from the error information record of a [TransactionResult2].
 */
class ResultParameters(d4Data: ByteArray) {
    var paymentMode = PaymentMode.N_A
        private set
    var cvmType = CvmType.N_A
        private set
    var transactionStatus = TransactionStatus.N_A
        private set

    /**
     * Indexes 0 to 4 are read without a length check, so a value shorter than five bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    init {
        var outcomeStatus = OutcomeStatus.N_A
        if (d4Data[0] <= OutcomeStatus.END_APPLICATION.code) {
            outcomeStatus = OutcomeStatus.fromCode(d4Data[0])
        }
        if (d4Data[1] in 10..13) paymentMode = PaymentMode.fromCode(d4Data[1])

        // Byte is signed, so 1 and 2 pass this check, and so does any byte from 0x80 to 0xFF,
        // which then reaches TransactionStatus.fromCode.
        if (d4Data[2].toInt() != 0 && d4Data[2] <= 2) {
            transactionStatus = TransactionStatus.fromCode(d4Data[2])
        }

        // Only 1 to 4 pass. High bytes are negative and are excluded.
        if (d4Data[3] > 0x00 && d4Data[3] < 5) {
            cvmType = CvmType.fromCode(d4Data[3])
        }

        val recordFlag = RecordFlagType.N_A
        if (d4Data[4] > 0x00 && d4Data[4] < 4) {
            RecordFlagType.fromCode(d4Data[4])
        }
    }
}
