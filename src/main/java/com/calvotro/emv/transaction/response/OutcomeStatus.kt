package com.calvotro.emv.transaction.response

/**
 * This class contains the possible values that can be reported in a [TransactionResult2.outcome]
 */
enum class OutcomeStatus(val code: Byte) {
    N_A(0x00),
    SELECT_NEXT(0x01),
    TRY_AGAIN(0x02),
    APPROVED(0x03),
    DECLINED(0x04),
    ONLINE_REQUEST(0x05),
    TRY_ANOTHER_INTERFACE(0x06),
    END_APPLICATION(0x07);

    companion object {
        /**
         * @param code the value returned by the transaction
         * @return the OutcomeStatus
         */
        @JvmStatic
        fun fromCode(code: Byte): OutcomeStatus {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return N_A
        }
    }
}
