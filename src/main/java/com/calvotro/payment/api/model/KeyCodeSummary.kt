package com.calvotro.payment.api.model

/**
 * The key code and merchant id that the secure board stored with its injected keys; as a string
 * it is the key code, which the gateway's key code is compared with.
 */
class KeyCodeSummary(val keyCode: String, val merchantId: String) {
    fun asString(): String = keyCode
}
