package com.calvotro.emv.transaction.response

/**
 * The reader status of a UI request (second byte of tags D5, D6 and DF16).
 */
enum class ResponseStatus(val code: Byte) {
    N_A(0x00),
    IDLE(0x01),
    READY_TO_READ(0x02),
    PROCESSING(0x03),
    CARD_READ_SUCCESSFULLY(0x04),
    PROCESSING_ERROR(0x05);

    companion object {
        @JvmStatic
        fun fromCode(code: Byte): ResponseStatus {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return N_A
        }
    }
}
