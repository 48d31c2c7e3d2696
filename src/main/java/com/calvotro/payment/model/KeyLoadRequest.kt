package com.calvotro.payment.model

/**
 * Not a data class, so two requests are equal only when they are the same instance.
 */
class KeyLoadRequest(val keyType: KeyScheme, val keyBlock: DataFormat, val terminalInfo: EncryptionFormat, val index: Int) {
    // The secure board's names: SRED encryption type, PIN block format, SRED format, operation mode.
    val encryptionType get() = keyType
    val pinBlockFormat get() = keyBlock
    val encryptionFormat get() = terminalInfo
    val operationMode get() = index
}
