/*
 * The extension functions hand hex conversion to FileUtils, and bytesToHex and toHex make the same
 * call. EmvUtils exposes the package's top-level EMV functions as members of one object.
 */
package com.braterix.mpos.utils

fun ByteArray.bytesToHex(): String? = FileUtils.toHexString(this)

fun ByteArray.toHex(): String? = FileUtils.toHexString(this)

fun String.hexToBytes(): ByteArray = FileUtils.hexToBytes(this)

/**
 * The EMV helpers of this package, called through one name.
 */
object EmvUtils {
    fun getCardTypeFromAid(aid: String): CardBrand = aid.getCardTypeFromAid()

    fun getEmvTags(cardType: CardBrand): String = com.braterix.mpos.utils.getEmvTags(cardType)

    fun parseTlvMap(hexStr: String): Map<String, TlvEntry> = com.braterix.mpos.utils.parseTlvMap(hexStr)
}
