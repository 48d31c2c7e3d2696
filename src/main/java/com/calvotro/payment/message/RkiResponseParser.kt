/*
 * Builds and reads the data exchanged during remote key injection. Config-map helpers read flags
 * and the protocol version, and buildBypassFlagTlv and buildTlvRequest wrap values in TLV
 * containers. toKeyBlockBytes turns the hex and text fields of an RkiResponse into one binary key
 * block, using buildKeyBlockStream for each of the three key sections. readPedCertificates asks
 * the device through the session for its certificate chain, fetches a second part when the first
 * is full, and returns the certificates as PEM strings. Validation failures throw
 * ErrorCodeException with an RKI error code.
 */
package com.calvotro.payment.message

import android.util.Base64
import com.calvotro.common.logging.Logger2
import com.calvotro.core.emv.util.ByteEncoder
import com.calvotro.core.tlv.Tlv
import com.calvotro.core.emv.data.ConfigKeys.ConfigKey
import com.calvotro.device.DeviceChecks
import com.calvotro.payment.api.error.ErrorCode
import com.calvotro.payment.api.error.ErrorCodeException
import com.calvotro.payment.model.RkiResponse
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.tip.rpc.message.PaymentMessage
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Collections

object RkiResponseParser {

    /**
     * A missing key or null value yields -1; a value that is not a decimal integer makes toInt
     * throw NumberFormatException.
     */
    @JvmStatic
    fun parseProtocolVersion(POSmwConfigMap: Map<String, String?>): Int =
        POSmwConfigMap[ConfigKey.RKI_PROTOCOL_VERSION.name]?.toInt() ?: -1

    @JvmStatic
    fun buildBypassFlagTlv(shouldPostProcess: Boolean): Tlv {
        val tlvContainer = Tlv.newComposite()
        val tlv0xDFCC20 = 0xDFCC20
        // The flag byte is 0x00 when post-processing is wanted and 0x01 otherwise, and it becomes
        // the only child of a new composite under tag 0xDFCC20.
        val flagByteOrder = if (shouldPostProcess) {
            0x00
        } else {
            0x01
        }
        tlvContainer.addChild(Tlv(tlv0xDFCC20, byteArrayOf(flagByteOrder.toByte())))
        return tlvContainer
    }

    /**
     * True only when the value is exactly "1"; "true", "01" or a null value give false, and
     * isDebitAllowed follows the same rule.
     */
    @JvmStatic
    fun isForceRki(POSmwConfigMap: Map<String, String?>) =
        POSmwConfigMap.containsKey(ConfigKey.FORCE_RKI.name) && "1" == POSmwConfigMap[ConfigKey.FORCE_RKI.name]

    @JvmStatic
    fun isDebitAllowed(POSmwConfigMap: Map<String, String?>) =
        POSmwConfigMap.containsKey(ConfigKey.DEBIT_ALLOWED.name) && "1" == POSmwConfigMap[ConfigKey.DEBIT_ALLOWED.name]

    /**
     * Returns an empty stream when any input is null or empty. Otherwise the layout is 4 bytes
     * (the first 3 IKSN bytes plus a zero byte), the 10 IKSN bytes, the 3 KCV bytes, the first 16
     * IPEK characters as text bytes, then the rest of the IPEK decoded from hex.
     */
    private fun buildKeyBlockStream(ipek: String?, iksn: String?, kcv: String?): ByteArrayOutputStream {
        val stream = ByteArrayOutputStream()

        if (ipek.isNullOrEmpty() || iksn.isNullOrEmpty() || kcv.isNullOrEmpty())
            return stream

        // Example: a 48-character IPEK, 20-character IKSN and 6-character KCV give a section of 4
        // + 10 + 3 + 16 + 16 = 49 bytes.
        if (ipek.length <= 16 || iksn.length != 20 || kcv.length != 6) {
            Logger2.error(RkiResponseParser::class.java, "invalid RKI response parameter length")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "invalid RKI response parameter length")
        }
        try {
            val ipekHead = ipek.substring(0, 16)
            val ipekTail = ipek.substring(16)
            val iksnBytes = ByteEncoder.decodeHex(iksn)
            val kcvBytes = ByteEncoder.decodeHex(kcv)

            // first 3 bytes of the IKSN, padded to 4 bytes
            val iksnPaddedBytes = ByteArray(4)
            System.arraycopy(iksnBytes, 0, iksnPaddedBytes, 0, 3)
            stream.write(iksnPaddedBytes)

            stream.write(iksnBytes)
            stream.write(kcvBytes)
            // toByteArray encodes these 16 characters as UTF-8 text instead of decoding them as
            // hex.
            stream.write(ipekHead.toByteArray())
            stream.write(ByteEncoder.decodeHex(ipekTail))
        } catch (e: IOException) {
            // Failures of both exception types are mapped to the same RKI error code.
            Logger2.error(RkiResponseParser::class.java, e, "error writing key bytes")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "RKI failed due to bad response parameters")
        } catch (e: IllegalArgumentException) {
            Logger2.error(RkiResponseParser::class.java, e, "error writing key bytes")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "RKI failed due to bad response parameters")
        }
        return stream
    }

    /**
     * Each constant carries the byte width of one key block field, for example 36 for TERMINAL_ID
     * and 256 for each signature.
     */
    enum class RkiKeyBlockField(val byteLength: Int) {
        TERMINAL_ID(36),
        NONCE(4),
        UNIX_TIME(8),
        SB_ENC_PUB_KEY_EXPONENT(4),
        SB_ENC_PUB_KEY_MODULUS(256),
        REGION(5),
        SIGNATURE(256);

        companion object
    }

    /**
     * Creates the key block from the RKI response:
     *
     * TMK KEY BLOCK HEADER | TMK RSA | TMK SIGNATURE | TMK SIGNATURE SIGNATURE |
     * PIN KEY | SRED KEY | META KEY | NONCE | DATA SIGNATURE
     *
     * @param rkiResponse RKI response parameters
     * @return key block bytes
     */
    @JvmStatic
    @Throws(ErrorCodeException::class, IOException::class)
    fun toKeyBlockBytes(rkiResponse: RkiResponse): ByteArray {
        val result = ByteArrayOutputStream()

        val ipgCsKdhCert = rkiResponse.ipgCsKdhCert
        if (ipgCsKdhCert.isNullOrEmpty()) {
            Logger2.error(RkiResponseParser::class.java, "invalid ipgCsKdhCert in RKI response from server")
            throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, "invalid ipgCsKdhCert in RKI response")
        }
        val fdKdhCa = rkiResponse.fdKdhCa
        if (fdKdhCa.isNullOrEmpty()) {
            Logger2.error(RkiResponseParser::class.java, "invalid FD KDH Certificate in RKI response from server")
            throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, "invalid fdKdhCa in RKI response")
        }

        // TMK KEY BLOCK HEADER
        rkiResponse.tmkKeyBlockHeader?.let { tmkKeyblockHeader ->
            if (tmkKeyblockHeader.length != 16) {
                Logger2.error(RkiResponseParser::class.java, "invalid tmkKeyBlockHeader in RKI response from server")
                throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, "invalid tmkKeyBlockHeader in RKI response")
            }
            // The header is written only when present, so without one the TMK RSA data starts at
            // offset 0 instead of 16.
            result.write(tmkKeyblockHeader.substring(0, 16).toByteArray(), 0, 16)
        }

        val tmkRsa = rkiResponse.tmkRSA
        // Each 512-character hex field decodes to exactly 256 bytes, so writing 256 bytes takes
        // the whole value; the same holds for both TMK signatures and dataSignature.
        if (tmkRsa == null || tmkRsa.length != 512) {
            Logger2.error(RkiResponseParser::class.java, "invalid tmkRSA in RKI response from server")
            throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, "invalid tmkRSA in RKI response")
        }
        // 256 bytes
        result.write(ByteEncoder.decodeHex(tmkRsa), 0, 256)

        // 256 bytes
        val tmkSignature = rkiResponse.tmkSignature
        if (tmkSignature == null || tmkSignature.length != 512) {
            Logger2.error(RkiResponseParser::class.java, "invalid tmkSignature in RKI response from server")
            throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, "invalid tmkSignature in RKI response")
        }
        result.write(ByteEncoder.decodeHex(tmkSignature), 0, 256)

        // 256 bytes
        val tmkSignatureSignature = rkiResponse.tmkSignatureSignature
        if (tmkSignatureSignature == null || tmkSignatureSignature.length != 512) {
            Logger2.error(RkiResponseParser::class.java, "invalid Clover KDH Signature in RKI response from server")
            throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, "invalid tmkSignatureSignature in RKI response")
        }
        result.write(ByteEncoder.decodeHex(tmkSignatureSignature), 0, 256)

        // All three sections are built before anything is padded because each one is widened to
        // the largest size, with a minimum of 33.
        val pinData = buildKeyBlockStream(rkiResponse.pinIpek, rkiResponse.pinIksn, rkiResponse.pinKcv)
        val sredData = buildKeyBlockStream(rkiResponse.sredIpek, rkiResponse.sredIksn, rkiResponse.sredKcv)
        val metaData = buildKeyBlockStream(rkiResponse.metaIpek, rkiResponse.metaIksn, rkiResponse.metaKcv)

        // every key section is padded to the largest section, at least 33 bytes
        val maxByteCount = Collections.max(listOf(pinData.size(), sredData.size(), metaData.size(), 33))

        // pin key section (allow for reading of max length)
        if (pinData.size() < maxByteCount) {
            // Example: a 49-byte PIN section with empty SRED and META sections gives a maximum of
            // 49, so those two are written as 49 zero bytes each; when all three are empty, each
            // section becomes 33 zero bytes.
            pinData.write(ByteArray(maxByteCount - pinData.size()))
        }
        result.write(pinData.toByteArray())

        // sred key section (allow for reading of max length)
        if (sredData.size() < maxByteCount) {
            sredData.write(ByteArray(maxByteCount - sredData.size()))
        }
        result.write(sredData.toByteArray())

        // meta key section (allow for reading of max length)
        if (metaData.size() < maxByteCount) {
            metaData.write(ByteArray(maxByteCount - metaData.size()))
        }
        result.write(metaData.toByteArray())

        // NONCE
        val nonce = rkiResponse.nonce
        // The nonce must be exactly 8 hex characters, which decode to 4 bytes.
        if (nonce.isNullOrEmpty() || nonce.length != 8) {
            Logger2.error(RkiResponseParser::class.java, "invalid nonce in RKI response")
            throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, "invalid nonce in RKI response")
        }
        result.write(ByteEncoder.decodeHex(nonce))

        // 256 bytes
        val dataSignature = rkiResponse.dataSignature
        if (dataSignature == null || dataSignature.length != 512) {
            Logger2.error(RkiResponseParser::class.java, "invalid dataSignature in RKI response")
            throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, "invalid dataSignature in RKI response")
        }
        // Example: with a header and three 49-byte sections, the block is 16 + 3×256 + 3×49 + 4 +
        // 256 = 1191 bytes.
        result.write(ByteEncoder.decodeHex(dataSignature))
        return result.toByteArray()
    }

    /**
     * Children are added as key block (0xDFCC21), serial (0xDFCC23) and encoded certificates
     * (0xDFCC24) as UTF-8 bytes, then the protocol version (0xDFCC22) only when it is given.
     */
    @JvmStatic
    fun buildTlvRequest(serial: String, rkiProtocolVersion: Int?, keyBlock: ByteArray?, encodedCerts: String): Tlv {
        return Tlv.newComposite().also { tlvContainer ->
            tlvContainer.addChild(Tlv(0xDFCC21, keyBlock))
            tlvContainer.addChild(Tlv(0xDFCC23, serial.toByteArray()))
            tlvContainer.addChild(Tlv(0xDFCC24, encodedCerts.toByteArray()))

            if (rkiProtocolVersion != null) {
                Logger2.info(RkiResponseParser::class.java, "add protocolVersion to tlv container")
                // toByte keeps only the low 8 bits, so a version of 258 is sent as 2.
                tlvContainer.addChild(Tlv(0xDFCC22, byteArrayOf(rkiProtocolVersion.toByte())))
            }
        }
    }

    @JvmStatic
    @Throws(Exception::class)
    fun readPedCertificates(session: SessionContext): Array<String> {
        // runBlocking holds the calling thread until encryptPayload returns; this read sends the
        // single byte 0x01, and the follow-up read sends 0x01 0x02.
        val encryptedCertsResp = runBlocking {
            session.encryptPayload(
                PaymentMessage(
                    PaymentMessage.Type.CLOVER_READ_CERT_CHAIN, byteArrayOf(0x01)
                ).toBytes()
            )
        }

        val certResponse = PaymentMessage.parse(encryptedCertsResp)
        val certData = certResponse.payload.takeIf { it.isNotEmpty() } ?: run {
            Logger2.error(RkiResponseParser::class.java, "Missing PED cert chain")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "Missing PED cert chain")
        }
        if (encryptedCertsResp.size <= 8) {
            Logger2.error(RkiResponseParser::class.java, "Malformed PED cert chain")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "Malformed PED cert chain")
        }

        // check to see if we need to get more certs and append them all
        val allCertBytesStream = ByteArrayOutputStream().apply {
            write(certData)
        }

        // The full chain size is 5120 bytes on the two named device types and 4096 on others.
        val certDataExpectedLength = if (DeviceChecks.isDevice("maplecutter") || DeviceChecks.isDevice("leafcutter")) {
            5120 // bytes
        } else {
            4096
        }

        // a full first response means the chain continues; request the next part and append it
        if (allCertBytesStream.size() == certDataExpectedLength - 8) {
            // Example: on a 4096-byte device, a first payload of exactly 4088 bytes triggers this
            // second read. Its payload is appended only when non-empty, and a shorter first
            // payload is used as is.
            val moreResp = runBlocking {
                session.encryptPayload(
                    PaymentMessage(
                        PaymentMessage.Type.CLOVER_READ_CERT_CHAIN, byteArrayOf(0x01, 0x02)
                    ).toBytes()
                )
            }
            val moreCerts = PaymentMessage.parse(moreResp).payload.takeIf { it.isNotEmpty() }
            moreCerts?.let {
                allCertBytesStream.write(it)
            }
        }

        val allCertBytes = allCertBytesStream.toByteArray()

        // 4 shorts indicating sub cert lengths
        val certLengths = ShortArray(4)
        // ByteBuffer defaults to big-endian, so the first 8 bytes are read as four big-endian
        // lengths, and only positive values count as certificates.
        val certLengthBuf = ByteBuffer.wrap(allCertBytes)
        val allCertLengthsTotal = 8
        var numCerts = 0
        for (i in certLengths.indices) {
            certLengths[i] = certLengthBuf.short
            if (certLengths[i] > 0) {
                numCerts++
            }
        }

        if (numCerts == 0) {
            Logger2.error(RkiResponseParser::class.java, "No PED certs found")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "No PED certs found")
        }

        var currOffset = allCertLengthsTotal
        // Certificates are read back to back from offset 8, using the first numCerts lengths in
        // order. Example: lengths 900, 1200, 0, 0 give two certificates, from bytes 8–907 and
        // 908–2107. Base64.DEFAULT wraps lines and ends with a newline, so the END marker starts
        // on its own line.
        val certsInPemFormat = Array(numCerts) { index ->
            "-----BEGIN CERTIFICATE-----\n${Base64.encodeToString(allCertBytes, currOffset, certLengths[index].toInt(), Base64.DEFAULT)}-----END CERTIFICATE-----".also {
                currOffset += certLengths[index]
            }
        }
        return certsInPemFormat
    }
}
