/*
 * Checks the firmware checks on a generated 3000-byte image. The SHA-256 check must accept only
 * the image's own lower-case hex digest. The ECDSA check must accept the image only with its
 * signature and the matching PEM public key. The slicer must cut firmware into fixed-size pieces.
 * The signed helper builds firmware the way the verifier expects: the image followed by the raw
 * 32-byte r and s.
 */
package com.calvotro.bluetooth.device.security

import android.util.Base64
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirmwareChecksTest {
    private val image = ByteArray(3000) { (it * 7).toByte() }

    /**
     * A fresh P-256 key pair is created on each call, so two calls give unrelated keys.
     */
    private fun ecKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    /**
     * Base64.DEFAULT breaks lines and ends with a newline, so the END line starts on its own line.
     */
    private fun pem(keys: KeyPair): ByteArray =
        ("-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(keys.public.encoded, Base64.DEFAULT) +
            "-----END PUBLIC KEY-----\n").toByteArray()

    /** The image with the raw r and s of its ECDSA signature appended, as the reader's firmware is signed. */
    private fun signed(data: ByteArray, keys: KeyPair): ByteArray {
        // A DER signature is a SEQUENCE of two INTEGERs. With P-256, the sequence length fits in
        // one byte, so r's length sits at byte 3 and r starts at byte 4. s's length byte is at 5 +
        // rLength, and s follows from 6 + rLength.
        val der = Signature.getInstance("SHA256withECDSA").run {
            initSign(keys.private)
            update(data)
            sign()
        }
        val rLength = der[3].toInt()
        val r = BigInteger(der.copyOfRange(4, 4 + rLength))
        val s = BigInteger(der.copyOfRange(6 + rLength, der.size))
        // toByteArray may add a leading zero sign byte (33 bytes) or be shorter than 32.
        // takeLast(32) drops the sign byte, and the padding puts zeros in front. For example, a
        // 31-byte r gets one zero prepended.
        fun raw(v: BigInteger) = v.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }
        // Data followed by 64 signature bytes: r first, then s.
        return data + raw(r) + raw(s)
    }

    @Test
    fun `the image passes the SHA-256 check only against its own lower-case digest`() {
        // %02x gives two lower-case hex digits per byte, so the digest is 64 characters long.
        val digest = MessageDigest.getInstance("SHA-256").digest(image).joinToString("") { "%02x".format(it) }
        assertTrue(FirmwareUtils.verifySha256(image, digest))
        assertFalse(FirmwareUtils.verifySha256(image, digest.uppercase()))
        // A single byte of the image is changed, and the old digest no longer matches.
        assertFalse(FirmwareUtils.verifySha256(image.copyOf().also { it[10]++ }, digest))
    }

    @Test
    fun `a signed image verifies with its key, and fails when altered or checked with another key`() {
        val keys = ecKeyPair()
        val firmware = signed(image, keys)
        assertTrue(SignatureVerifier.verifySignature(firmware, pem(keys)))
        // Changing the first byte alters the signed data, not the appended signature.
        assertFalse(SignatureVerifier.verifySignature(firmware.copyOf().also { it[0]++ }, pem(keys)))
        assertFalse(SignatureVerifier.verifySignature(firmware, pem(ecKeyPair())))
        // Input that is not a key yields false, not an exception.
        assertFalse(SignatureVerifier.verifySignature(firmware, "not a key".toByteArray()))
    }

    @Test
    fun `firmware is cut into slices of the given size with the rest in the last`() {
        // 10 bytes in slices of 4 gives 4, 4 and the remaining 2.
        assertEquals(listOf(4, 4, 2), FirmwareUtils.splitIntoChunks(ByteArray(10), 4).map { it.size })
    }
}
