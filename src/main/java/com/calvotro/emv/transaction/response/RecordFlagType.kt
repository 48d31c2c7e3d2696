package com.calvotro.emv.transaction.response

/**
 * Which records the kernel returns with its result (codes 1 to 3). Unknown codes read as N_A.
 */
enum class RecordFlagType(val code: Byte) {
    N_A(0x00),
    DATA_RECORD(0x01),
    DISCRETIONARY_DATA(0x02),
    BOTH(0x03);

    companion object {
        @JvmStatic
        fun fromCode(code: Byte): RecordFlagType {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return N_A
        }
    }
}
