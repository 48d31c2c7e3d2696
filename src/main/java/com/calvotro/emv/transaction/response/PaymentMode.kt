package com.calvotro.emv.transaction.response

/**
 * Payment mode the kernel reports in the result parameters (codes 10 to 13). Unknown codes read as N_A.
 */
enum class PaymentMode(val code: Byte) {
    N_A(0x00),
    MAG_STRIPE(0x0A),
    EMV(0x0B),
    CONTACT(0x0C),
    CONTACTLESS(0x0D);

    companion object {
        @JvmStatic
        fun fromCode(code: Byte): PaymentMode {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return N_A
        }
    }
}
