/*
 * Reads card, EMV and terminal data from a payment terminal through the EasyLink SDK manager. It
 * turns the raw responses into card details, encrypted card payloads, CAPK log records and
 * diagnostic text. Most reads follow one pattern: ask easyLink.getData for a tag or selector,
 * collect the response in a ByteArrayOutputStream, convert it to hex, strip a fixed-length prefix
 * and, where needed, unpack the TLV structure. getTagValue is the core transaction-data reader,
 * and the track, CAPK, EMV-blob and transaction-update methods build on it, while the track
 * helpers fall back between an EMV tag and a configuration-data read. Failures are mostly logged
 * and turned into empty strings, null or a default enum value rather than thrown.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.models.CardDetails
import com.braterix.mpos.models.CardHolderVerification
import com.braterix.mpos.models.CardReadMethod
import com.braterix.mpos.models.EncryptedCardDetails
import com.braterix.mpos.models.TransactionResult
import com.braterix.mpos.utils.AppLogger
import com.braterix.mpos.utils.CapkLogStatus
import com.braterix.mpos.utils.CardBrand
import com.braterix.mpos.utils.EmvUtils
import com.braterix.mpos.utils.LogLevel
import com.braterix.mpos.utils.bytesToHex
import com.braterix.mpos.utils.hexToBytes
import com.braterix.mpos.utils.toHex
import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.model.DataModel
import com.tortebex.easylink.model.TLVDataObject
import com.tortebex.easylink.util.tlv.TLVUtils
import java.io.ByteArrayOutputStream

/**
 * Keeps no state besides the easyLink manager, so every method issues fresh device reads and
 * returns whatever transaction or configuration data the terminal holds at that moment.
 */
internal class EMVDetails constructor(private val easyLink: EasyLinkSdkManager) {

    companion object {
        private const val TAG = "EMVDetails"
    }

    /**
     * Data class containing comprehensive information about a Certificate Authority Public Key
     * @property aid Application Identifier
     * @property rid Registered Application Provider Identifier
     * @property capkIndex Card Authority Public Key Index
     * @property capkKeyIndex Card Authority Public Key Key Index
     * @property cardBrand Type/Brand of the card
     */
    data class CAPKInfo(
        val aid: String,
        val rid: String,
        val capkIndex: String,
        val capkKeyIndex: String,
        val cardBrand: String
    )

    /**
     * Builds the EMV data string for a card read. It reads tag 9F06 as a bare value to pick the
     * card brand, asks EmvUtils for that brand's tag list, reads all those tags in one getData
     * call as raw TLV hex, then appends a fixed TLV element. It returns null only when something
     * throws; getTagValue itself returns empty strings on failure, so an unreadable card still
     * yields just the appended element.
     */
    private fun getEMVAndCardData(): String? {
        return try {
            AppLogger.helper.log("Getting EMV card data", "emv")

            var aid = getTagValue("9F06", true)
            // Only this exact AID value is replaced, by the shorter one, before brand lookup; any
            // other value, including an empty one, passes through unchanged. The replacement
            // affects brand detection here only, because extractCAPKInfo reads 9F06 again without
            // it.
            if(aid == "A000000003101008"){
                aid = "A0000000031010"
            }
            val cardType = EmvUtils.getCardTypeFromAid(aid)

            AppLogger.helper.log(
                message = "Detected card type from AID",
                component = "emv",
                attributes = mapOf("card_type" to cardType.name)
            )

            // Generate the appropriate tag list for the card type
            val emvTags = EmvUtils.getEmvTags(cardType)
            // singleValue is false so the full TLV hex of every requested tag is kept, giving a
            // concatenated TLV blob rather than one bare value.
            var data = getTagValue(emvTags, false)

            // The constant is appended after the device data, so it is always the last element of
            // the returned string, even when the device returned nothing.
            data = data + "9F0306000000000000"

            AppLogger.helper.log(
                "EMV data retrieved successfully",
                "emv",
                attributes = mapOf("has_data" to data.isNotEmpty())
            )

            return data

        } catch (e: Exception) {
            AppLogger.helper.log("Failed to get EMV card data", "emv", throwable = e)
            return null
        }
    }

    private fun getTrack1EMVTag(): String {
        AppLogger.helper.log("Retrieving track 1 data from EMV tag", "emv")
        return getTagValue("56", true)
    }

    /**
     * Reads track 1 through configuration-data selector 3.4 instead of an EMV tag. On return code
     * 0 the response is hex-encoded and its first 10 hex characters (5 bytes) are dropped. A
     * non-zero code or an empty response gives an empty string, and a response shorter than 5
     * bytes makes substring throw, which the catch also turns into an empty string.
     */
    private fun getTrack1PAXTag(): String {
        AppLogger.helper.log("Retrieving track 1 data from PAX tag", "emv")
        var track1: String
        val outStream = ByteArrayOutputStream()

        try {
            // Tag Format: 3.4 - Configuration Data
            val ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(3, 4), outStream)
            track1 = if (ret == 0) {
                outStream.toByteArray().toHex()?.takeIf { it.isNotEmpty() }?.substring(10) ?: ""
            } else ""

            AppLogger.helper.log(
                "Track 1 PAX tag data retrieval result",
                "emv",
                attributes = mapOf("success" to (ret == 0), "return_code" to ret)
            )

            return track1

        } catch (e: Exception) {
            AppLogger.helper.log("Exception while retrieving track 1 PAX tag data", "emv", throwable = e)
            return ""
        }
    }

    /**
     * For swipes the configuration-data read is tried first and EMV tag 56 only when that is
     * blank. ifBlank evaluates the fallback lazily, so tag 56 is never read when the first source
     * has data.
     */
    private fun getTrack1Swipe(): String {
        AppLogger.helper.log("Getting track 1 data for swipe", "emv")
        val pax = getTrack1PAXTag()
        return pax.ifBlank { getTrack1EMVTag() }
    }
    /**
     * The order is reversed from the swipe helpers: chip and contactless reads prefer EMV tag 57
     * and fall back to configuration selector 3.5 only when the tag value is blank.
     */
    private fun getTrack2Chip(): String {
        AppLogger.helper.log("Getting track 2 data for chip", "emv")
        val emv = getTrack2EMVTag()
        return emv.ifBlank { getTrack2PAXTag() }
    }
    /**
     * Returns the bare value of tag 57, or an empty string when the tag is absent or the read
     * fails, since getTagValue does not throw.
     */
    private fun getTrack2EMVTag(): String {
        AppLogger.helper.log("Retrieving track 2 data from EMV tag", "emv")
        return getTagValue("57", true)
    }

    /**
     * Follows the same flow as getTrack1PAXTag but with selector 3.5. Return code 0 and a response
     * of at least 5 bytes give the hex after the first 10 characters; every other case gives an
     * empty string.
     */
    private fun getTrack2PAXTag(): String {
        AppLogger.helper.log("Retrieving track 2 data from PAX tag", "emv")
        var track2: String
        val outStream = ByteArrayOutputStream()

        try {
            // Tag Format: 3.5 - Configuration Data
            val ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(3, 5), outStream)
            track2 = if (ret == 0) {
                outStream.toByteArray().toHex()?.takeIf { it.isNotEmpty() }?.substring(10) ?: ""
            } else ""

            AppLogger.helper.log(
                "Track 2 PAX tag data retrieval result",
                "emv",
                attributes = mapOf("success" to (ret == 0), "return_code" to ret)
            )

            return track2

        } catch (e: Exception) {
            AppLogger.helper.log("Exception while retrieving track 2 PAX tag data", "emv", throwable = e)
            return ""
        }
    }

    /**
     * Swipe reads prefer the configuration-data track 2 and use tag 57 only as a fallback when
     * that result is blank.
     */
    private fun getTrack2Swipe(): String {
        AppLogger.helper.log("Getting track 2 data for swipe", "emv")
        val pax = getTrack2PAXTag()
        return pax.ifBlank { getTrack2EMVTag() }
    }

    /**
     * Logs the CAPK information of the current transaction for EMV certification tracking.
     * The CAPK status is derived from the success flag and the error code.
     */
    internal fun logEMVCertificationData(
        isSuccess: Boolean = true,
        errorCode: String? = null,
        transactionId: String? = null
    ) {
        AppLogger.helper.log("Logging EMV certification data", "emv")

        // Every step is wrapped in one try, so a failure while reading tags or logging is logged
        // and swallowed, and the caller sees a normal return either way.
        try {
            // Get CAPK info for logging
            val capkInfo = extractCAPKInfo()
            // Nothing is logged, not even a failure status, when extractCAPKInfo returns null;
            // that happens when both AID and CAPK index are empty or when extraction throws.
            if (capkInfo == null) {
                AppLogger.helper.logEvent("No CAPK information available to log", "emv")
                return
            }

            // Determine CAPK status
            val capkStatus = when {
                // The checks run in this order, ignore case, and the first match wins: an error
                // code containing both "not found" and "expired" maps to CAPK_MISSING. A null
                // error code, or one matching none of the phrases, falls to
                // CAPK_VALIDATION_FAILED. The status chosen here is used only when isSuccess is
                // false; a success always logs SUCCESS, even if an error code is passed.
                errorCode?.contains("not found", ignoreCase = true) == true -> CapkLogStatus.CAPK_MISSING
                errorCode?.contains("expired", ignoreCase = true) == true -> CapkLogStatus.CAPK_EXPIRED
                errorCode?.contains("invalid", ignoreCase = true) == true -> CapkLogStatus.CAPK_CHECKSUM_INVALID
                else -> CapkLogStatus.CAPK_VALIDATION_FAILED
            }

            // Log CAPK retrieval attempt
            AppLogger.helper.logCapkStatus(
                status = if (isSuccess) CapkLogStatus.SUCCESS else capkStatus,
                rid = capkInfo.rid,
                capkIndex = capkInfo.capkIndex,
                cardBrand = capkInfo.cardBrand,
                aid = capkInfo.aid,
                errorCode = errorCode,
                transactionId = transactionId,
                null,
                null
            )

            // Log comprehensive EMV certification data
            AppLogger.helper.logEvent(
                message = "EMV CAPK Data Logged",
                component = "emv_capk_tracking",
                attributes = mapOf(
                    "aid" to capkInfo.aid,
                    "capk_index" to capkInfo.capkIndex,
                    "capk_key_index" to capkInfo.capkKeyIndex,
                    "card_brand" to capkInfo.cardBrand,
                    "success" to isSuccess,
                    "request_timestamp" to System.currentTimeMillis(),
                )
            )

        } catch (e: Exception) {
            AppLogger.helper.log("Failed to log EMV certification data", "emv", throwable = e)
        }
    }

    /**
     * Splits track 2 text into card number, expiry and service code, using the first '=' as
     * separator or, when there is none, the first 'D'. Example: "1234567890123456D25121011234"
     * gives separator index 16, card number "1234567890123456", expiry "2512" (the four characters
     * after the separator, in track order) and service code "101". Expiry needs more than 5
     * characters from the separator and service code more than 8, otherwise each is empty. With no
     * separator the index is -1, substring throws, and three empty strings are returned.
     */
    private fun parseTrack2(track2: String): Triple<String, String, String> {
        return try {
            val logger = "Track 2: $track2"
            AppLogger.helper.log("Parsing track 2 data", "emv")

            val trackData = stringFilter(track2)
            val equalPosition = trackData.indexOf("=").takeIf { it != -1 } ?: trackData.indexOf("D")

            val cardNumber = if (trackData.length > equalPosition) {
                trackData.substring(0, equalPosition)
            } else ""

            val expiryDate = if (trackData.length > equalPosition + 5) {
                trackData.substring(equalPosition + 1, equalPosition + 3) +
                        trackData.substring(equalPosition + 3, equalPosition + 5)
            } else ""

            val serviceCode = if (trackData.length > equalPosition + 8) {
                trackData.substring(equalPosition + 5, equalPosition + 8)
            } else ""

            AppLogger.helper.log(
                "Track 2 parsing completed",
                "emv",
                attributes = mapOf(
                    "success" to (cardNumber.isNotEmpty() && expiryDate.isNotEmpty()),
                    "has_service_code" to serviceCode.isNotEmpty()
                )
            )

            Triple(cardNumber, expiryDate, serviceCode)
        } catch (e: Exception) {
            AppLogger.helper.log("Failed to parse track 2 data", "emv", throwable = e)
            Triple("", "", "")
        }
    }

    /**
     * Keeps only digits, '=' and uppercase 'D', so a 'D' separator survives while all other
     * characters, including other hex letters, a lowercase 'd' and whitespace, are removed. A null
     * input gives an empty string.
     */
    private fun stringFilter(str: String?): String {
        return str?.replace("[^0-9=D]".toRegex(), "")?.trim() ?: ""
    }

    /**
     * Extracts comprehensive Certificate Authority Public Key information from EMV data
     *
     * Retrieves and decodes multiple EMV tags to gather complete CAPK information for the current transaction.
     *
     * @return CAPKInfo containing comprehensive CAPK details, or null if extraction fails
     */
    internal fun extractCAPKInfo(): CAPKInfo? {
        return try {
            // Extract all required CAPK components in one place
            val fullAid = getTagValue("9F06", true)
            // Extract RID (first 5 bytes) and CAPK index
            val rid = if (fullAid.length >= 10) fullAid.substring(0, 10) else fullAid
            // Tags 8F and 9F22 are read as bare values and either may be empty; capkKeyIndex plays
            // no part in the null check below.
            val capkIndex = getTagValue("8F", true)
            val capkKeyIndex = getTagValue("9F22", true)

            // Return null if both the AID and the CAPK index are missing
            if (fullAid.isEmpty() && capkIndex.isEmpty()) {
                return null
            }

            // Get card brand information
            val cardType = EmvUtils.getCardTypeFromAid(fullAid)
            // Unknown brands carry the RID in the label: an unrecognised AID whose first ten hex
            // characters are R gives "UNKNOWN_BRAND_R". When the AID is shorter than ten
            // characters, the whole AID serves as the RID.
            val cardBrand = when (cardType) {
                CardBrand.UNKNOWN -> "UNKNOWN_BRAND_${rid}"
                else -> cardType.name
            }

            // Create and return the comprehensive CAPKInfo object
            CAPKInfo(
                aid = fullAid,
                rid = rid,
                capkIndex = capkIndex,
                capkKeyIndex = capkKeyIndex,
                cardBrand = cardBrand
            )

        } catch (e: Exception) {
            AppLogger.helper.log("Failed to extract CAPK information", "emv", throwable = e)
            null
        }
    }



    /**
     * Produces a diagnostic text dump of configuration selectors 2.1 to 2.10, 2.16 and 2.18 to
     * 2.22, one block per selector with its return code and the response as hex. Return codes are
     * recorded but not acted on, so a failing read still appends a block. There is no catch here,
     * so an exception from getData reaches the caller.
     */
    internal fun getAllConfigData(): String {
        val stringBuilder = StringBuilder()
        val outStream = ByteArrayOutputStream()

        // Tag Format: 2.1 - Configuration Data
        var ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 1), outStream)
        stringBuilder.append("\nsleepTimeout ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.2 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 2), outStream)
        stringBuilder.append("PinEncryType ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.3 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 3), outStream)
        stringBuilder.append("PinEncryIndex ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.4 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 4), outStream)
        stringBuilder.append("pinBlockMode ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.5 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 5), outStream)
        stringBuilder.append("DataEncryptionType ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.6 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 6), outStream)
        stringBuilder.append("DataEncryptionKeyIdx ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.7 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 7), outStream)
        stringBuilder.append("FallbackAllowFlag ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.8 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 8), outStream)
        stringBuilder.append("PANMaskStartPos ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.9 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 9), outStream)
        stringBuilder.append("TransMode ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.10 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 10), outStream)
        stringBuilder.append("DukptDesMode ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.16 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 16), outStream)
        stringBuilder.append("macKeyIndex ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.18 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 18), outStream)
        stringBuilder.append("MacCalcType ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.19 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 19), outStream)
        stringBuilder.append("MacCalcMode ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.20 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 20), outStream)
        stringBuilder.append("CardEntryMode ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.21 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 21), outStream)
        stringBuilder.append("MsrRequestPINAuto ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // Tag Format: 2.22 - Configuration Data
        outStream.reset()
        ret = easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, byteArrayOf(2, 22), outStream)
        stringBuilder.append("SupportReport ret = $ret\ndata:${outStream.toByteArray().bytesToHex()}\n\n")

        // The heading is inserted at index 0 after all blocks are built, so the text starts with
        // it, followed by the leading newline of the first block.
        return stringBuilder.insert(0, "getAllConfigData:").toString()
    }

    /**
     * Requests 29 terminal information selectors from group 1 in a single call and formats each
     * returned TLV. The format is chosen by the entry's position in the returned list, not by its
     * tag, so it matches the intended selector only when the device returns every entry in request
     * order. The return code of getData is ignored.
     */
    internal fun getAllTermInfo(): String {
        val refArrayList = arrayListOf<TLVDataObject>()
        val tagList = arrayListOf<ByteArray>().apply {
            add(byteArrayOf(1, 1))
            add(byteArrayOf(1, 2))
            add(byteArrayOf(1, 3))
            add(byteArrayOf(1, 4))
            add(byteArrayOf(1, 5))
            add(byteArrayOf(1, 6))
            add(byteArrayOf(1, 7))
            add(byteArrayOf(1, 8))
            add(byteArrayOf(1, 9))
            add(byteArrayOf(1, 16))
            add(byteArrayOf(1, 17))
            add(byteArrayOf(1, 18))
            add(byteArrayOf(1, 19))
            add(byteArrayOf(1, 20))
            add(byteArrayOf(1, 21))
            add(byteArrayOf(1, 22))
            add(byteArrayOf(1, 23))
            add(byteArrayOf(1, 24))
            add(byteArrayOf(1, 25))
            add(byteArrayOf(1, 32))
            add(byteArrayOf(1, 33))
            add(byteArrayOf(1, 34))
            add(byteArrayOf(1, 35))
            add(byteArrayOf(1, 36))
            add(byteArrayOf(1, 37))
            add(byteArrayOf(1, 38))
            add(byteArrayOf(1, 39))
            add(byteArrayOf(1, 40))
            add(byteArrayOf(1, 41))
        }

        var stringBuffer = StringBuffer("All Terminal Info:")
        easyLink.getData(DataModel.DataType.CONFIGURATION_DATA, tagList, refArrayList)
        for (i in refArrayList.indices) {
            // When all entries come back, positions 1, 16 and 23 are selectors 1.2, 1.23 and 1.36,
            // shown as hex. Positions 2 to 15 (selectors 1.3 to 1.22) and 27 (selector 1.40) show
            // Yes when the value is exactly the byte 01 and No otherwise. Position 28 (selector
            // 1.41) is hex without its last byte, and everything else, including position 0, is
            // UTF-8 text.
            when (i) {
                16, 1, 23 -> {
                    stringBuffer.append("\ntag: ${refArrayList[i].tag.bytesToHex()}, value: ${refArrayList[i].value.bytesToHex()}")
                }

                in 2..15 -> {
                    stringBuffer.append("\ntag: ${refArrayList[i].tag.bytesToHex()}, value: ")
                    stringBuffer.apply { if (refArrayList[i].value.bytesToHex() == "01") append("Yes") else append("No") }
                }

                28 -> {
                    val value = refArrayList[i].value.bytesToHex()?.let {
                        // Drops the last two hex characters, one byte: "0A0B0C" becomes "0A0B",
                        // while a value of one byte or less is kept whole.
                        if (it.length > 2) it.substring(0, it.length - 2) else it
                    }
                    stringBuffer.append("\ntag: ${refArrayList[i].tag.bytesToHex()}, value: $value")
                }

                27 -> {
                    stringBuffer.append("\ntag: ${refArrayList[i].tag.bytesToHex()}, value: ")
                    stringBuffer.apply { if (refArrayList[i].value.bytesToHex() == "01") append("Yes") else append("No") }
                }

                else -> {
                    val tag = refArrayList[i].tag.bytesToHex()
                    val value = String(refArrayList[i].value, Charsets.UTF_8)
                    stringBuffer.append("\ntag:$tag, value:$value")
                }
            }
        }
        return stringBuffer.toString()
    }

    /**
     * Reads configuration selector 3.26 (hex 031A), drops the first 4 hex characters (2 bytes) of
     * the response, and unpacks the rest as configuration TLVs. The hex of the first value is then
     * mapped through CardHolderVerification.from. An empty TLV list gives NO_CVM, and so does any
     * exception, including the one the !! raises on a null unpack result. The getData return code
     * is not checked.
     */
    internal fun getCVM(): CardHolderVerification{
        AppLogger.helper.log("Getting CVM", "emv")

        var getData = ""
        val outStream = ByteArrayOutputStream()

        return try {
            // Tag Format: 3.26 - Configuration Data: CVM
            easyLink.getData(
                DataModel.DataType.CONFIGURATION_DATA,
                "031A".hexToBytes(),
                outStream
            )
            getData = outStream.toByteArray().bytesToHex()?.takeIf { it.isNotEmpty() }?.substring(4) ?: ""
            val refArrayList = TLVUtils.unpackTLVs(
                DataModel.DataType.CONFIGURATION_DATA,
                getData.hexToBytes()
            )!!

            if (refArrayList.isNotEmpty()) {
                val rawTagValue = refArrayList[0].value.bytesToHex().orEmpty()

                val inputType = CardHolderVerification.from(rawTagValue)
                AppLogger.helper.logEvent(
                    message = "Determined CVM",
                    component = "emv",
                    attributes = mapOf("input_type" to inputType,
                        "raw_tag_value" to rawTagValue)
                )
                return inputType
            }

            AppLogger.helper.logEvent("Could not determine CVM, defaulting to NO_CVM", "emv")
            return CardHolderVerification.NO_CVM
        } catch (e: Exception) {
            AppLogger.helper.log("Exception while getting CVM", "emv", throwable = e)
            return CardHolderVerification.NO_CVM
        }
    }

    /**
     * Builds plain card details for chip, contactless or swipe reads, and returns null for any
     * other read method, a blank track 2 or an exception. Both branches take only card number and
     * expiry from parseTrack2 and discard the service code. Chip and contactless details also
     * carry the EMV data from getEMVAndCardData, while swipe details carry null in that position.
     */
    internal fun getCardDetails(inputType: CardReadMethod, cvm: CardHolderVerification): CardDetails? {
        AppLogger.helper.log("Getting card details", "emv", attributes = mapOf("input_type" to inputType))

        return try {
            when (inputType) {
                CardReadMethod.CARD_CONTACTLESS, CardReadMethod.CARD_CHIP -> {
                    AppLogger.helper.log("Processing EMV card details", "emv")

                    val track2 = getTrack2Chip()
                    if (track2.isBlank()) {
                        AppLogger.helper.log("Failed to retrieve track 2 data from EMV", "emv")
                        return null
                    }

                    val (cardNumber, expiryDate) = parseTrack2(track2)

                    // Chip and contactless details keep at most the first 37 characters of track
                    // 2, while the swipe branch below stores the whole string.
                    CardDetails("",
                        cardNumber,
                        expiryDate,
                        cvm,
                        getEMVAndCardData(),
                        null,
                        track2.take(37)).also {
                        AppLogger.helper.log("EMV card details retrieved successfully", "emv")
                    }
                }

                CardReadMethod.CARD_SWIPE -> {
                    AppLogger.helper.log("Processing mag stripe card details", "emv")

                    val track2 = getTrack2Swipe()
                    if (track2.isBlank()) {
                        AppLogger.helper.log("Failed to retrieve track 2 data from mag stripe", "emv")
                        return null
                    }

                    val (cardNumber, expiryDate) = parseTrack2(track2)

                    CardDetails( "",
                        cardNumber,
                        expiryDate,
                        cvm,
                        null,
                        null,
                        track2).also {
                        AppLogger.helper.log("Mag stripe card details retrieved successfully", "emv")
                    }
                }

                else -> {
                    AppLogger.helper.log("Unsupported card read method", "emv", attributes = mapOf("input_type" to inputType))
                    null
                }
            }
        } catch (e: Exception) {
            AppLogger.helper.log(
                LogLevel.ERROR,
                "Exception while getting card details",
                "emv",
                e,
                mapOf("input_type" to inputType)
            )
            null
        }
    }

    /**
     * Reads the given configuration selectors in one call and joins each value, decoded as UTF-8
     * and trimmed, with single spaces: values " V1 " and "V2" give "V1 V2". A non-zero return code
     * gives an empty string, and an exception from getData is not caught here.
     */
    internal fun getConfigurationData(versionTagList: List<ByteArray>): String {
        var version: String
        val refArrayList = arrayListOf<TLVDataObject>()
        val bRet1 = easyLink.getData(
            DataModel.DataType.CONFIGURATION_DATA,
            versionTagList,
            refArrayList
        )

        version = ""

        if (bRet1 == 0) {
            refArrayList.forEach {
                val value = String(it.value, Charsets.UTF_8)
                version += "${value.trim()} "
            }
        }

        return version.trim()
    }

    /**
     * Reads selector 1.43 through getConfigurationData, so if several entries are returned they
     * come back space-separated.
     */
    internal fun getDownloadedFileList(): String {
        val versionTagList = arrayListOf<ByteArray>().apply {
            add(byteArrayOf(1, 43)) //Get downloaded file name
        }
        return getConfigurationData(versionTagList)
    }

    /**
     * Collects track 2, track 1 and EMV data for an encrypted payload and pairs them with the
     * caller's KSN and verification method. Track 2 is read first, and a blank or missing value,
     * which includes every unsupported read method, ends the call with null before track 1 is
     * read. Unlike getCardDetails, EMV data is requested for swipes too. The track values are
     * passed on as read, without parsing or trimming.
     */
    internal fun getEncryptedCardData(inputType: CardReadMethod, ksn: String, cvm: CardHolderVerification): EncryptedCardDetails? {
        AppLogger.helper.log("Getting encrypted card details", "emv", attributes = mapOf("input_type" to inputType))

        AppLogger.helper.log("Processing EMV card details", "emv")

        var track2 : String?
        var track1: String?

        try {
            // Track 2 and track 1 failures are caught separately so the log says which read
            // failed; either one aborts the whole call with null.
            track2 = when (inputType) {
                CardReadMethod.CARD_CONTACTLESS, CardReadMethod.CARD_CHIP -> getTrack2Chip()
                CardReadMethod.CARD_SWIPE -> getTrack2Swipe()
                else -> {
                    AppLogger.helper.log("Unsupported card read method", "emv", attributes = mapOf("input_type" to inputType))
                    null
                }
            }
        } catch (e: Exception) {
            AppLogger.helper.log(
                LogLevel.ERROR,
                "Exception while getting track 2 card details",
                "emv",
                e,
                mapOf("input_type" to inputType)
            )
            return null
        }

        if (track2.isNullOrBlank()) {
            AppLogger.helper.log("Failed to retrieve track 2 data from EMV", "emv")
            return null
        }

        try {
            track1 = when (inputType) {
                // Chip and contactless reads send an empty track 1, while swipes fetch it with the
                // configuration-data-first fallback.
                CardReadMethod.CARD_CONTACTLESS, CardReadMethod.CARD_CHIP -> ""
                CardReadMethod.CARD_SWIPE -> getTrack1Swipe()
                else -> {
                    AppLogger.helper.log("Unsupported card read method", "emv", attributes = mapOf("input_type" to inputType))
                    null
                }
            }
        } catch (e: Exception) {
            AppLogger.helper.log(
                LogLevel.ERROR,
                "Exception while getting track 1 card details",
                "emv",
                e,
                mapOf("input_type" to inputType)
            )
            return null
        }

        // getEMVAndCardData catches its own errors, so emv may be null even when track data is
        // present.
        val emv = getEMVAndCardData()

        return EncryptedCardDetails(encryptedTrack1 = track1, encryptedTrack2 = track2, emv = emv, ksn = ksn, cardholderVerification = cvm)
    }

    /**
     * Uses the same read-and-unpack flow as getCVM but with selector 3.1 (hex 0301). The hex of
     * the first TLV value goes through CardReadMethod.from, and an empty list or any exception
     * gives FAILED.
     */
    internal fun getInputType(): CardReadMethod{
        AppLogger.helper.log("Getting card input type", "emv")

        var getData = ""
        val outStream = ByteArrayOutputStream()

        return try {
            // Tag Format: 3.1 - Configuration Data: Input Type
            easyLink.getData(
                DataModel.DataType.CONFIGURATION_DATA,
                "0301".hexToBytes(),
                outStream
            )
            getData = outStream.toByteArray().bytesToHex()?.takeIf { it.isNotEmpty() }?.substring(4) ?: ""
            val refArrayList = TLVUtils.unpackTLVs(
                DataModel.DataType.CONFIGURATION_DATA,
                getData.hexToBytes()
            )!!

            if (refArrayList.isNotEmpty()) {
                val rawTagValue = refArrayList[0].value.bytesToHex().orEmpty()

                val inputType = CardReadMethod.from(rawTagValue)
                AppLogger.helper.logEvent(
                    message = "Determined card input type",
                    component = "emv",
                    attributes = mapOf("input_type" to inputType,
                        "raw_tag_value" to rawTagValue)
                )
                return inputType
            }

            AppLogger.helper.logEvent("Could not determine card input type, defaulting to FAILED", "emv")
            return CardReadMethod.FAILED
        } catch (e: Exception) {
            AppLogger.helper.log("Exception while getting card input type", "emv", throwable = e)
            return CardReadMethod.FAILED
        }
    }
    /**
     * Calls getKeyInfo with 16 and 2, then hex-encodes the 10 bytes at offsets 5 to 14 into a
     * 20-character uppercase string. It returns an empty string when the return code is non-zero
     * or the output is empty.
     */
    fun getKSN(): String {
        var ksn = ""
        val out = ByteArrayOutputStream()

        // Read the KSN from key info 16
       var ret = easyLink.getKeyInfo(16.toByte(), 2.toByte(), out)
        if (ret == 0 && out.size() > 0)
            out.toByteArray()?.let { data ->
                val result = CharArray(20)
                for (i in 5..14) {
                    // Each byte is split into its high and low nibble. Values 0 to 9 add 48 to
                    // give '0' to '9', and values 10 to 15 add 55 to give 'A' to 'F'; byte 0x3C
                    // gives high 3 -> '3' and low 12 -> 'C'. The and 0xf0 mask keeps only the high
                    // nibble bits, even though toInt() sign-extends bytes of 0x80 and above.
                    val temp = data[i].toInt()
                    var tempHigh4Bit = temp and 0xf0
                    tempHigh4Bit = tempHigh4Bit shr 4
                    tempHigh4Bit = tempHigh4Bit and 0x0f
                    if (tempHigh4Bit > 9) result[(i - 5) * 2] = (55 + tempHigh4Bit).toChar() else result[(i - 5) * 2] =
                        (48 + tempHigh4Bit).toChar()
                    var tempLow4Bit = temp and 0x0f
                    if (tempLow4Bit > 9) result[(i - 5) * 2 + 1] = (55 + tempLow4Bit).toChar() else result[(i - 5) * 2 + 1] =
                        (48 + tempLow4Bit).toChar()
                }
                ksn = String(result)
            }
        return ksn;
    }

    /**
     * Reads one or more transaction-data tags given as concatenated hex tag bytes. The response
     * hex loses its first 4 characters (2 bytes), and the rest is returned as TLV hex or, with
     * singleValue, parsed by EmvUtils.parseTlvMap and reduced to one value. The getData return
     * code is ignored, so a failed read yields empty output and an empty result. Any exception is
     * logged and also gives an empty string, which the track fallbacks rely on through their blank
     * checks.
     */
    fun getTagValue(tagName: String, singleValue: Boolean = false): String {
        AppLogger.helper.log("Retrieving EMV tag value", "emv",
            attributes = mapOf("tag" to tagName, "single_value" to singleValue))

        var tlvData = ""

        val tagList = tagName.hexToBytes()
        val outStream = ByteArrayOutputStream()

        try {
            easyLink.getData(DataModel.DataType.TRANSACTION_DATA, tagList, outStream)

            tlvData = outStream.toByteArray().bytesToHex().orEmpty().takeIf { it.isNotEmpty() }?.substring(4) ?: ""

            if (singleValue){
                val map = EmvUtils.parseTlvMap(
                    tlvData
                )
                // Only the first value the map yields is kept, so when several tags are passed
                // with singleValue true, all but one are lost.
                tlvData = map.values.firstOrNull()?.value ?: ""
            }

            AppLogger.helper.log(
                "Retrieved EMV tag value",
                "emv",
                attributes = mapOf("tag" to tagName, "success" to tlvData.isNotEmpty())
            )

            return tlvData

        } catch (e: Exception) {
            AppLogger.helper.log(LogLevel.ERROR, "Failed to retrieve EMV tag value", "emv", e, mapOf("tag" to tagName))
            return ""
        }
    }

    /**
     * Reads selectors 1.24 and 1.25, joined with a space by getConfigurationData.
     */
    internal fun getTerminalAppAndVersion(): String {
        val versionTagList = arrayListOf<ByteArray>().apply {
            add(byteArrayOf(1, 24))
            add(byteArrayOf(1, 25))
        }
        return getConfigurationData(versionTagList)
    }

    /**
     * Reads selectors 1.38 and 1.39, joined with a space by getConfigurationData.
     */
    internal fun getTerminalOSAndVersion(): String {
        val versionTagList = arrayListOf<ByteArray>().apply {
            add(byteArrayOf(1, 38))
            add(byteArrayOf(1, 39))
        }
        return getConfigurationData(versionTagList)
    }

    /**
     * Copies the transaction result with the AID, preferred name, cryptogram and transaction
     * counter read from tags 9F06, 9F12, 9F26 and 9F36, keeping all other fields. A tag that
     * cannot be read becomes an empty string instead of keeping the old value. If the copy or the
     * logging throws, the original result is returned unchanged.
     */
    fun getUpdatedTransactionDataFromEMV(transactionResult: TransactionResult): TransactionResult {
        AppLogger.helper.log("Updating transaction data from EMV", "emv",
            attributes = mapOf("transaction_id" to (transactionResult.id ?: "unknown")))

        return try {
            // getTagValue is called with singleValue = true here, so these fields hold bare
            // values rather than the returned TLV hex.
            val updatedResult = transactionResult.copy(
                applicationIdentifier = getTagValue("9F06", true),
                applicationPreferredName = getTagValue("9F12", true),
                cryptogram = getTagValue("9F26", true),
                applicationTransactionCounter = getTagValue("9F36", true),
            )

            AppLogger.helper.log(
                "Transaction data updated successfully from EMV",
                "emv",
                attributes = mapOf(
                    "transaction_id" to (transactionResult.id ?: "unknown"),
                    "has_cryptogram" to (updatedResult.cryptogram?.isNotEmpty() == true),
                    "has_app_id" to (updatedResult.applicationIdentifier?.isNotEmpty() == true)
                )
            )

            updatedResult

        } catch (e: Exception) {
            AppLogger.helper.log(
                LogLevel.ERROR,
                "Failed to update transaction data from EMV",
                "emv",
                e,
                mapOf("transaction_id" to (transactionResult.id ?: "unknown"))
            )
            transactionResult
        }
    }

    /**
     * Concatenates the SDK version name with the terminal app, OS and file-list strings in that
     * order. A space follows each of the first two parts even when they are empty, so a missing
     * part leaves extra spaces without changing the order.
     */
    internal fun getVersionInfo(): String {
        var terminalInfo =  StringBuilder()
        terminalInfo.append("Terminal Info:\n")
        terminalInfo.append(getTerminalAppAndVersion() + " ")
        terminalInfo.append(getTerminalOSAndVersion()+ " ")
        terminalInfo.append(getDownloadedFileList())

        return "SDK Version:\n${easyLink.versionName}\n\n$terminalInfo"
    }


}
