/*
 * Maps reader CVM codes to constants. fromCode scans the entries and returns N_A for 0x00 and for
 * any code outside 0x01 to 0x04.
 */
package com.calvotro.emv.transaction.response

enum class CvmType(private val code: Byte) {
    N_A(0x00),
    ONLINE_PIN(0x01),
    CONFIRMATION_CODE_VERIFIED(0x02),
    OBTAIN_SIGNATURE(0x03),
    NO_CVM(0x04);

    companion object {
        @JvmStatic
        fun fromCode(code: Byte): CvmType {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return N_A
        }
    }
}
