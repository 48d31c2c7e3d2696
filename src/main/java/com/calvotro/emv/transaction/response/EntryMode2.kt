package com.calvotro.emv.transaction.response

/**
 * The POS entry mode (tag 9F39) reported in a [TransactionResult2.entryMode].
 */
enum class EntryMode2(val code: Byte) {
    N_A(0x00),
    MANUAL(0x01),
    MAG_STRIPE(0x02),
    CONTACT(0x05),
    CTLSS_EMV_MODE(0x07),
    CTLSS_MAG_STRIPE(0x91.toByte()),
    CTLSS_LEGACY(0x92.toByte());

    companion object {
        /**
         * @param code the value returned by the transaction
         * @return the EntryMode2
         */
        @JvmStatic
        fun fromCode(code: Byte): EntryMode2 {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return N_A
        }
    }
}
