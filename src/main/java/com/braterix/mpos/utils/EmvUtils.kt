package com.braterix.mpos.utils

import java.util.Locale

/***
 * This file contains EMV (Europay, Mastercard, Visa) utilities for processing chip card transactions.
 * It includes functionality for determining card types from Application Identifiers (AID),
 * managing EMV tag lists for different card types, and parsing TLV
 * (Tag-Length-Value) data.
 */

/**
 * Get appropriate EMV tags for the specified card type
 *
 * @param cardType The card brand to get tags for
 * @return Concatenated hex string of EMV tags
 */
fun getEmvTags(cardType: CardBrand): String {
    AppLogger.log(LogConfig.helper, "Getting EMV tags for card type", "emv", mapOf("card_type" to cardType.name))

    try {
        // Each string is hex tag numbers joined without separators, one or two bytes each. For
        // example, the Visa list starts with 9F02, 9F26, 82 and 5F34.
        val result = when (cardType) {
            CardBrand.MASTERCARD -> {
                "9F029F26829F369F349F27849F109F339F1A955F2A9A9C9F379F095F34509F129F11"
            }

            CardBrand.DISCOVER -> {
                "9F029F269F06829F369F099F27849F1E9F109F339F1A9F35955F2A9A9F419C9F37DF3F9F5B575F349F6E509F129F11"
            }
            CardBrand.AMEX -> {
                "9F029F26829F36849F109F339F1A955F2A9A9C9F379F5B9F275F349F6E9F7C509F129F11579F069F1E9F359F34"
            }
            CardBrand.VISA -> {
                "9F029F26825F349F369F279F109F1A955F2A9A9C9F379F06509F129F119F1E9F359F349F33"
            }
            else -> {
                "9F029F26829F36849F109F339F1A955F2A9A9C9F379F5B9F275F349F6E9F7C509F129F11579F069F1E9F359F34"
            }
        }

        // tags_length counts hex characters, not tags.
        AppLogger.log(LogConfig.helper, "Retrieved EMV tags for card type", "emv", mapOf("card_type" to cardType.name, "tags_length" to result.length))
        return result
    } catch (e: Exception) {
        AppLogger.log(LogLevel.ERROR,"Exception while getting EMV tags for card type", "emv", e = e, mapOf("card_type" to cardType.name))

        return "9F029F26829F36849F109F339F1A955F2A9A9C9F379F5B9F275F349F6E9F7C509F129F11579F069F1E9F359F34"
    }
}

/**
 * Determine the card type from the Application Identifier (AID)
 *
 * @return The identified card brand
 */
fun String.getCardTypeFromAid(): CardBrand {
    AppLogger.log(LogConfig.helper, "Determining card type from AID", "emv")

    try {
        // Get first 10 characters (5 bytes) for comparison
        val aidPrefix = this.trim().take(10).uppercase(Locale.US)

        // Check for known AID prefixes
        val cardType = when {
            aidPrefix == "A000000003" -> CardBrand.VISA
            aidPrefix == "A000000004" -> CardBrand.MASTERCARD
            aidPrefix == "A000000005" -> CardBrand.MASTERCARD
            aidPrefix == "A000000025" -> CardBrand.AMEX
            aidPrefix == "A000000065" -> CardBrand.DISCOVER
            aidPrefix == "A000000152" -> CardBrand.DISCOVER
            aidPrefix == "A000000333" -> CardBrand.DISCOVER
            aidPrefix.startsWith("325041592") -> CardBrand.DISCOVER

            else -> CardBrand.UNKNOWN
        }

        AppLogger.log(LogConfig.helper, "Card type determined from AID", "emv", mapOf("card_type" to cardType.name, "aid_prefix" to aidPrefix))
        return cardType
    } catch (e: Exception) {
        AppLogger.logError(LogConfig.helper, "Failed to determine card type from AID", "emv", e)
        return CardBrand.UNKNOWN
    }
}


/**
 * Parse a tag from TLV data at the specified position
 *
 * @param tlvData Hex string containing TLV data
 * @param startPosition Position in the string to start parsing
 * @return Pair of parsed tag and the position after the tag
 */
fun parseTlvTag(tlvData: String, startPosition: Int): Pair<String, Int> {
    var position = startPosition
    var tag: String

    try {
        val tagStart = tlvData.substring(position, position + 2)
        val tagStart2 = tlvData.substring(position + 2, position + 4)

        val tagByte1 = tagStart.toInt(16)
        val tagByte2 = tagStart2.toInt(16)

        // Check if it's a multi-byte tag
        if (tagByte1 and 0x1F == 0x1F) {
            // If the second byte has its high bit set, a third byte follows. Tags are never read
            // past three bytes.
            if (tagByte2 and 0x80 == 0x80) {
                tag = tlvData.substring(position, position + 6) // 3-byte tag
                position += 6
            } else {
                tag = tlvData.substring(position, position + 4) // 2-byte tag
                position += 4
            }
        } else {
            tag = tlvData.substring(position, position + 2) // 1-byte tag
            position += 2
        }
    } catch (e: Exception) {
        AppLogger.log(LogLevel.ERROR,"Exception while parsing tag in TLV data", "emv", e = e, mapOf("position" to position, "hex_string_length" to tlvData.length))
        // An empty tag with the position unchanged tells parseTlvMap to stop.
        return "" to startPosition
    }

    return tag.uppercase(Locale.getDefault()) to position
}

/**
 * Parse TLV data into a map of tags to values
 *
 * @param hexStr Hex string containing TLV data
 * @return Map of tags to their values
 */
fun parseTlvMap(hexStr: String): Map<String, TlvEntry> {
    AppLogger.log(LogConfig.helper, "Building TLV map from hex string", "emv", mapOf("hex_string_length" to hexStr.length))

    try {
        val tlvMap = mutableMapOf<String, TlvEntry>()

        // Each byte takes two hex characters, so an odd length cannot be split into bytes.
        if (hexStr.isEmpty() || hexStr.length % 2 != 0) {
            AppLogger.warn(LogConfig.helper, "Invalid hex string for TLV map", "emv", null, mapOf("is_empty" to hexStr.isEmpty(), "length" to hexStr.length, "is_odd_length" to (hexStr.length % 2 != 0)))
            return tlvMap
        }

        var position = 0
        var tagCount = 0

        while (position < hexStr.length) {
            // Parse tag
            val (tag, nextPos) = parseTlvTag(hexStr, position)
            // A "00" tag ends parsing, and so does an unreadable tag. Entries parsed so far are
            // kept.
            if (tag.isEmpty() || tag == "00") break
            position = nextPos

            // Parse length
            val (length, posAfterLength) = parseTlvLength(hexStr, position)
            position = posAfterLength

            // Parse value
            val (value, posAfterValue) = parseTlvValue(hexStr, position, length)
            position = posAfterValue

            AppLogger.log(LogConfig.helper, "Processing TLV tag", "emv", mapOf("tag" to tag, "length" to length))
            // A repeated tag overwrites the earlier entry, so only the last value survives.
            tlvMap[tag] = TlvEntry(tag, length, value)
            tagCount++
        }

        AppLogger.log(LogConfig.helper, "TLV map building completed", "emv", mapOf("tag_count" to tagCount))
        return tlvMap
    } catch (e: Exception) {
        // A failure anywhere drops all entries parsed so far.
        AppLogger.logError(LogConfig.helper, "Exception while building TLV map", "emv", e)
        return emptyMap()
    }
}

/**
 * Parse the length of a TLV entry
 *
 * @param tlvData Hex string containing TLV data
 * @param startPosition Position in the string to start parsing
 * @return Pair of length value and new position
 */
fun parseTlvLength(tlvData: String, startPosition: Int): Pair<Int, Int> {
    var position = startPosition

    return try {
            val firstLenByte = tlvData.substring(position, position + 2)
            position += 2

            var length: Int
            val lenValue = firstLenByte.toInt(16)

            // With the high bit set, the low seven bits give how many length bytes follow. For
            // example, "8180" is one length byte, 0x80, which means 128.
            if (lenValue and 0x80 != 0) { // Extended length format
                val numLengthBytes = lenValue and 0x7F
                val lengthHex = tlvData.substring(position, position + (numLengthBytes * 2))
                // The length is in bytes, and the caller doubles it to get hex characters. A value
                // too large for Int throws, and so does a zero count ("80"). Either way the result
                // is (0, startPosition).
                length = lengthHex.toInt(16)
                position += numLengthBytes * 2
            } else {
                length = lenValue
            }

        Pair(length, position)
    } catch (e: Exception) {
            AppLogger.log(LogLevel.ERROR,"Exception while parsing length in TLV data", "emv", e = e, mapOf("position" to startPosition, "hex_string_length" to tlvData.length))
        Pair(0, startPosition)
    }
}

/**
 * Parse the value of a TLV entry
 *
 * @param tlvData Hex string containing TLV data
 * @param startPosition Position in the string to start parsing
 * @param length Length of the value
 * @return Pair of value string and new position
 */
fun parseTlvValue(tlvData: String, startPosition: Int, length: Int): Pair<String, Int> {
    val position = startPosition
    // For example, in "9F0206000000001000" the length "06" is read at positions 4-5, so the value
    // covers characters 6 to 18.
    val endPosition = position + (length * 2)

    return try {
        val valueStr = tlvData.substring(position, endPosition)
        Pair(valueStr.uppercase(Locale.getDefault()), endPosition)
    } catch (e: Exception) {
        AppLogger.log(LogLevel.ERROR,"Exception while parsing value in TLV data", "emv", e = e, mapOf("position" to startPosition, "length" to length, "hex_string_length" to tlvData.length))
        // On failure the returned position is still endPosition. A value running past the end
        // therefore moves the position beyond the string and ends the parseTlvMap loop.
        Pair("", endPosition)
    }
}
