package com.calvotro.emv.transaction.response

/**
 * Status the kernel reports in the result parameters (codes 1 and 2). Unknown codes read as N_A.
 */
enum class TransactionStatus(val code: Byte) {
    N_A(0x00),
    APPROVED(0x01),
    DECLINED(0x02);

    companion object {
        @JvmStatic
        fun fromCode(code: Byte): TransactionStatus {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return N_A
        }
    }
}
