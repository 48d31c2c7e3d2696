/*
 * Decodes a fixed-layout byte block in the property initialisers, so each value is computed once
 * when the object is built and never read from the array again. At least five bytes are needed: a
 * shorter array throws ArrayIndexOutOfBoundsException from the constructor, while the sixth byte
 * is optional.
 */
package com.calvotro.emv.transaction.response

import com.calvotro.payment.model.CardStatusCode

/**
 * The error indicators of a [TransactionResult2] (tag D3): the level 1, 2 and 3 errors, then the
 * card's status word SW1 SW2 and the message shown.
 */
class FciData(value: ByteArray) {
    val level1Error: Level1ErrorType = Level1ErrorType.fromCode(value[0])
    val level2Error: Level2ErrorType = Level2ErrorType.fromCode(value[1])
    val level3Error: Level3ErrorType = Level3ErrorType.fromCode(value[2])
    /**
     * Both bytes are masked with 0xFF so they are not sign-extended: 90 00 gives 0x9000 (36864),
     * whereas without the mask the first byte would make the value negative.
     */
    val statusWord: Int = ((value[3].toInt() and 0xFF) shl 8) or (value[4].toInt() and 0xFF)
    /** The message to show (sixth byte); 00, FF or no sixth byte is none. */
    val message: CardStatusCode =
        if (value.size > 5 && value[5] != 0xFF.toByte()) CardStatusCode.fromCode(value[5]) else CardStatusCode.x00_N_A

    /**
     * Each fromCode takes the first entry with a matching code and falls back to N_A, so 00 and
     * any undefined code read the same.
     */
    enum class Level1ErrorType(val code: Byte) {
        N_A(0x00),
        TIME_OUT_ERROR(0x01),
        TRANSMISSION_ERROR(0x02),
        PROTOCOL_ERROR(0x03);

        companion object {
            @JvmStatic
            fun fromCode(code: Byte): Level1ErrorType = entries.firstOrNull { it.code == code } ?: N_A
        }
    }

    enum class Level2ErrorType(val code: Byte) {
        N_A(0x00),
        CARD_DATA_MISSING(0x01),
        CAM_FAILED(0x02),
        STATUS_BYTES(0x03),
        PARSING_ERROR(0x04),
        MAX_LIMIT_EXCEEDED(0x05),
        CARD_DATA_ERROR(0x06),
        MAGSTRIPE_NOT_SUPPORTED(0x07),
        NO_PPSE(0x08),
        PPSE_FAULT(0x09),
        EMPTY_CANDIDATE_LIST(0x0A),
        IDS_READ_ERROR(0x0B),
        IDS_WRITE_ERROR(0x0C),
        IDS_DATA_ERROR(0x0D),
        IDS_NO_MATCHING_AC(0x0E),
        TERMINAL_DATA_ERROR(0x0F);

        companion object {
            @JvmStatic
            fun fromCode(code: Byte): Level2ErrorType = entries.firstOrNull { it.code == code } ?: N_A
        }
    }

    enum class Level3ErrorType(val code: Byte) {
        N_A(0x00),
        TIME_OUT(0x01),
        STOP(0x02),
        AMOUNT_NOT_PRESENT(0x03);

        companion object {
            @JvmStatic
            fun fromCode(code: Byte): Level3ErrorType = entries.firstOrNull { it.code == code } ?: N_A
        }
    }
}
