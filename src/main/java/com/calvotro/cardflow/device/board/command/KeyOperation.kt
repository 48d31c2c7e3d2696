package com.calvotro.cardflow.device.board.command

/**
 * The key operations of the reader's CLOVER_KEY_MANAGEMENT command; the one-byte code goes first
 * in its payload (tag DFCC19).
 */
enum class KeyOperation(val code: Byte) {
    CLOVER_KEY_OP_STATUS(0x01),
    CLOVER_KEY_OP_RKI_REQUEST(0x02),
    CLOVER_KEY_OP_RKI_RESPONSE(0x03),
    CLOVER_KEY_OP_RKI_KEY_CODE(0x04),
    CLOVER_KEY_OP_CLEAR_RKI(0x05),
    CLOVER_KEY_OP_TA_CERT(0x06),
    CLOVER_KEY_OP_CAPK(0x07)
}
