package com.calvotro.payment.api.model

/**
 * The secure board's provision status byte (tag DFCC4E of its status reply) and the features it
 * reported. Bit 0 set means the board's tamper switch tripped, bit 1 that keys were provisioned;
 * the bits from 2 up each stand for the PIN key of the block format with that code.
 */
class SecureBoard(val status: Byte) {
    val features = SecureBoardFeatures()

    val keyStatus = KeyStore(status)
}
