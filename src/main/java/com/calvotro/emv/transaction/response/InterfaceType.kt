package com.calvotro.emv.transaction.response

/**
 * The card interfaces of a [TransactionResult2.interfaceType]. Each code is one bit of the C7
 * interface byte, so a set of interfaces is the OR of their codes.
 */
enum class InterfaceType(val code: Byte) {
    N_A(0x00),
    CONTACT(0x01),
    MAGSTRIPE(0x02),
    CL_TYPE_EMV(0x04),
    CL_ANY(0x08),
    MANUAL(0x10);

    companion object {
        /**
         * @param code the interface byte returned by the transaction
         * @return the first interface whose bit is set, or N_A
         */
        @JvmStatic
        fun fromCode(code: Byte): InterfaceType {
            for (value in entries) {
                if (value != N_A && value.code.toInt() and code.toInt() != 0) {
                    return value
                }
            }
            return N_A
        }

        @JvmStatic
        fun codeOf(type: InterfaceType): Byte = type.code
    }
}
