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
    // The secure keypad's entry statuses: a keypress echo, a bypass, the cancel key, the card pulled.
    ECHO(0x06),
    SEC_ENTRY_BYPASS(0x07),
    CANCEL_PRESSED(0x08),
    CARD_REMOVED(0x09),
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
