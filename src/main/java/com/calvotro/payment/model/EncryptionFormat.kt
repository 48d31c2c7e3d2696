/*
 * Each format carries an explicit byte, so reordering the constants keeps the byte values.
 */
package com.calvotro.payment.model

enum class EncryptionFormat(val value: Byte) {
    ENC_FORMAT_DEFAULT(0),
    ENC_FORMAT_NEXO(1)
}
