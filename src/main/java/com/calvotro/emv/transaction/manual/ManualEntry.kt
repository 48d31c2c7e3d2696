package com.calvotro.emv.transaction.manual

/**
 * Manual entry on the reader's keypad.
 */
object ManualEntry {

    /**
     * The field being keyed in, sent and echoed in tag DFCC02.
     */
    enum class DataType(val code: Byte) {
        N_A(0x00),
        CARD_NUMBER(0x01),
        EXPIRY_DATE(0x02),
        CCV(0x03),
        PIN(0x04);

        companion object {
            @JvmStatic
            fun fromCode(code: Byte): DataType = entries.firstOrNull { it.code == code } ?: N_A
        }
    }
}
