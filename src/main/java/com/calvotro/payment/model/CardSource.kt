package com.calvotro.payment.model

/**
 * The gateway's answer to an online authorization, as the reader's completion needs it: either the
 * whole issuer response as hex TLV ([tlvHex]) or its parts (issuer authentication data, the three
 * script templates, the two-character response code), and the authorization code. [consume] marks
 * the parts as taken into a completion.
 */
class CardSource(
    val tlvHex: String? = null,
    val authCode: String? = null,
    val issuerAuthData: String? = null,
    val script1: String? = null,
    val script2: String? = null,
    val script3: String? = null,
    val responseCode: String? = null
) {
    var consumed = false
        private set

    fun consume() {
        consumed = true
    }
}
