package com.calvotro.payment.model

/**
 * Not a data class, so two requests are equal only when they are the same instance.
 */
class KeyLoadRequest(val keyType: KeyScheme, val keyBlock: DataFormat, val terminalInfo: EncryptionFormat, val index: Int)
