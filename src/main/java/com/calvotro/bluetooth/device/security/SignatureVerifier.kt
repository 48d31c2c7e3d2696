/*
 * Checks a SHA-256 ECDSA signature appended to a data block against a PEM-armored public key.
 * verifySignature splits the block and rebuilds the raw signature as a DER SEQUENCE of two
 * INTEGERs through encodeDerInteger and writeDerLength. It then parses the key with parsePublicKey
 * and hands everything to verifyEcdsa. An unparsable key or a failed verification yields false.
 */
package com.calvotro.bluetooth.device.security

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * ECDSA verification
 */
object SignatureVerifier {
    // The last 64 bytes hold the raw r and s values, which are DER-encoded before verification.
    fun verifySignature(data: ByteArray, publicKey: ByteArray): Boolean {
        // Requires at least 64 bytes; shorter input makes copyOfRange throw instead of returning
        // false.
        val signedData = data.copyOfRange(0, data.size - 64)
        val signature = data.copyOfRange(data.size - 64, data.size)
        val key = parsePublicKey(publicKey) ?: return false
        // Each 32-byte half is read as an unsigned big-endian number, so a set top bit never makes
        // r or s negative.
        val r = BigInteger(1, signature.copyOfRange(0, signature.size / 2))
        val s = BigInteger(1, signature.copyOfRange(signature.size / 2, signature.size))
        val encodeR = encodeDerInteger(r)
        val encodeS = encodeDerInteger(s)
        val output = ByteArrayOutputStream()
        // 0x30 is the DER SEQUENCE tag. Example: two 33-byte values each encode to 35 bytes, so
        // the sequence length is 70 and fits in one length byte.
        output.write(0x30)
        writeDerLength(output, encodeR.size + encodeS.size)
        output.write(encodeR, 0, encodeR.size)
        output.write(encodeS, 0, encodeS.size)
        val verification = output.toByteArray()
        return verifyEcdsa(signedData, verification, key)
    }

    /**
     * Provider, key or signature-format errors are reported as a failed verification rather than
     * thrown.
     */
    private fun verifyEcdsa(data: ByteArray, signature: ByteArray, key: PublicKey): Boolean {
        try {
            val signer = Signature.getInstance("SHA256withECDSA")
            signer.initVerify(key)
            signer.update(data)
            return signer.verify(signature)
        } catch (exception: Exception) {
            return false
        }
    }

    private fun parsePublicKey(pem: ByteArray): PublicKey? {
        val pemString = String(pem)
        // Without multiline mode, ^ and $ match only the start and end of the whole string. The
        // first replace drops the leading armor line and the second drops from the last line's
        // dash to the end, leaving the Base64 body.
        val ecPublicKeyPEM = pemString
            .replace("^-.*".toRegex(), "")
            .replace("-.*$".toRegex(), "")
        val publicBytes = Base64.decode(ecPublicKeyPEM, 0)
        val keySpec = X509EncodedKeySpec(publicBytes)
        return try {
            val factory = KeyFactory.getInstance("EC")
            factory.generatePublic(keySpec)
        } catch (exception: Exception) {
            null
        }
    }

    private fun encodeDerInteger(value: BigInteger): ByteArray {
        val output = ByteArrayOutputStream()
        output.write(0x02)
        // toByteArray gives the minimal two's-complement form and adds a leading 0x00 when the top
        // bit is set, as DER needs for positive INTEGERs. Example: a 32-byte value starting 0x80
        // becomes 33 bytes.
        val encoded = value.toByteArray()
        writeDerLength(output, encoded.size)
        output.write(encoded, 0, encoded.size)
        return output.toByteArray()
    }

    private fun writeDerLength(stream: ByteArrayOutputStream, length: Int) {
        // Lengths below 128 use the one-byte short form. Longer ones write 0x80 plus the count of
        // length bytes, then those bytes. Example: 200 gives BigInteger bytes 00 C8; the sign byte
        // is dropped and 81 C8 is written.
        if (length < 0x80) {
            stream.write(length)
            return
        }
        val lengthBytes = BigInteger.valueOf(length.toLong()).toByteArray()
        var size = lengthBytes.size
        if (lengthBytes[0].compareTo(0x00) == 0)
            --size
        stream.write(0x80 or size)
        stream.write(lengthBytes, lengthBytes.size - size, size)
    }
}
