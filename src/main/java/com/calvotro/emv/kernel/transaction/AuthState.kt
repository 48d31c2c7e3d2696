package com.calvotro.emv.kernel.transaction

/**
 * The authorization status sent with an ARC when the transaction is completed; NOT_SET sends none.
 */
enum class AuthState(private val value: Byte) {
    NOT_SET(0x00);

    fun code(): Byte = value
}
