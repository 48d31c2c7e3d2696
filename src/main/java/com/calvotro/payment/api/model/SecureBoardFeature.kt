package com.calvotro.payment.api.model

/**
 * Optional features of the secure board, each with the id the board reports it under.
 */
enum class SecureBoardFeature(val id: Byte) {
    NUM_PAD_LAYOUT_INJECTION(0x01)
}
