package com.calvotro.emv.transaction.command

/**
 * The result code of a reader command (tag DFCC01 of the response). Codes the reader does not
 * define read as UNKNOWN.
 */
enum class CloverCommand(val code: Byte) {
    OK(0x00),
    FAILED(0x01),
    INVALID_DATA(0x02),
    NOT_SUPPORTED(0x03),
    TIMEOUT(0x04),
    CANCELLED(0x05),
    UNKNOWN(0xFF.toByte());

    companion object {
        @JvmStatic
        fun fromCode(code: Byte): CloverCommand {
            for (value in entries) {
                if (value.code == code) {
                    return value
                }
            }
            return UNKNOWN
        }
    }
}
