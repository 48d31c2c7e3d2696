package com.calvotro.payment.model

import java.util.UUID

/**
 * What the secure board hands over for a key-injection request: its terminal id, nonce, time,
 * RSA public key, signature and region, the key format it supports, its certificates and serial.
 */
class RefundPayload(
    val terminalId: UUID,
    val nonce: String,
    val unixTime: Long,
    val pedEncPubKeyExponent: Int,
    val pedEncPubKeyModulus: ByteArray,
    val signature: ByteArray,
    val region: String,
    val rkiFormatVersion: Int?,
    var pedCertificates: RkiCert?,
    val serialNumber: String,
    var rkiKeySupport: Int? = null
)
