package com.calvotro.emv.transaction.response

/**
 * The exit condition a transaction stops at, reported in a [TransactionResult2.status] (tag D2).
 * [bit] is the indicator's position in the four-byte exit condition bitmaps (tags CA and CB),
 * counted from the low bit of the first byte.
 */
enum class EcIndicator(val code: Byte, val bit: Int) {
    EC_NOT_PRESENT(0x00, 0),
    EC_CNT_EVENT_GET_CANDIDATE_LIST(0x01, 1),
    EC_CNT_EVENT_GET_FINAL_SELECT_FCI(0x02, 2),
    EC_CNT_EVENT_APP_DATA_AVAILABLE(0x03, 3),
    EC_CNT_EVENT_GET_PIN(0x04, 4),
    EC_CNT_EVENT_CVM_PERFORMED(0x05, 5),
    EC_CNT_EVENT_GET_FIRST_GEN_AC(0x06, 6),
    EC_CTLSS_EVENT_GET_PRE_PROCESSING_RESULT(0x11, 16),
    EC_CTLSS_EVENT_GET_CANDIDATE_LIST(0x12, 17),
    EC_CTLSS_EVENT_GET_FINAL_SELECT_FCI(0x13, 18),
    EC_CTLSS_EVENT_SEE_PHONE(0x14, 19),
    EC_CTLSS_EVENT_REMOVE_CARD(0x15, 20),
    EC_CTLSS_EVENT_COLLISION_DETECTED(0x16, 21);

    companion object {
        /**
         * @param code the value returned by the transaction
         * @return the EcIndicator, EC_NOT_PRESENT for an unknown code
         */
        @JvmStatic
        fun fromCode(code: Byte): EcIndicator {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return EC_NOT_PRESENT
        }

        /**
         * Whether the bitmap has the bit set; a bit past the end of the bitmap is not set.
         */
        @JvmStatic
        fun isBitSet(bitmap: ByteArray, bit: Int): Boolean {
            val index = bit / 8
            return index < bitmap.size && bitmap[index].toInt() and (1 shl (bit % 8)) != 0
        }
    }
}
