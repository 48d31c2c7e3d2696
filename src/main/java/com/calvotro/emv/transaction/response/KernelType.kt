package com.calvotro.emv.transaction.response

/**
 * This enum contains the possible values that can be reported in a [TransactionResult2.kernelType]
 */
enum class KernelType(private val code: Byte) {
    N_A(0x00),
    VISA_LEGACY(0x01),
    PAYPASS(0x02),
    PAYWAVE(0x03),
    EXPRESSPAY(0x04),
    JCB(0x05),
    DPAS(0x06),
    CUP(0x07);

    companion object {
        /**
         * @param code the value returned by the transaction
         * @return the KernelType
         */
        @JvmStatic
        fun fromCode(code: Byte): KernelType {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return N_A
        }
    }
}
