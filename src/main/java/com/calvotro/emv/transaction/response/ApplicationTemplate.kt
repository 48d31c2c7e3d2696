package com.calvotro.emv.transaction.response

import com.calvotro.core.tlv.Tlv
import com.calvotro.core.emv.tlv.AidUtils
import java.nio.charset.StandardCharsets

/**
 * Application entry reported by the reader, read from an application template record.
 */
class ApplicationTemplate(val template: Tlv) {

    var label = ""
        private set
    val aid: ByteArray
    val processingData: ByteArray
    val sequence: Int
    private var issuerFlags: Byte = 0
    private var flagSet = false

    init {
        // The 61 record, 4F, 9F06 and DA are all required; if any is missing, construction throws.
        // ISO-8859-1 maps every byte to a character, so decoding the label cannot fail.
        val record = template.findNth(0x61, 1)!!
        val labelTlv = record.findNth(0x50, 1)
        if (labelTlv != null) {
            label = String(labelTlv.value, StandardCharsets.ISO_8859_1)
        } else {
            // No label so fall back to AID (convert to readable string)
            label = AidUtils.toHex(record.findNth(0x4f, 1)!!.value)
        }
        aid = record.findNth(0x4f, 1)!!.value
        processingData = template.findNth(0x9f06, 1)!!.value
        // Read as unsigned, so 0xFF gives 255, not -1.
        sequence = template.findNth(0xda, 1)!!.value[0].toInt() and 0xff
        val flagsTlv = record.findNth(0x87, 1)
        // The flags are read only when the 87 value is exactly one byte. Bit 0x80 sets isFlagSet.
        if (flagsTlv != null && flagsTlv.valueLength == 1) {
            issuerFlags = flagsTlv.value[0]
            if (issuerFlags.toInt() and 0x80 != 0) {
                // Flag is present and set
                flagSet = true
            }
        }
        val idTlv = record.findByTag(0x9f2a)
        if (idTlv != null) {
            idTlv.value
        }
    }

    val isFlagSet: Boolean
        get() = flagSet

    /** The application priority (the low four bits of 87), or null without one. */
    val priority: Int?
        get() = template.findByTag(0x87)?.let { it.value[0].toInt() and 0x0f }

    /** The application preferred name (9F12), or null. */
    val preferredName: String?
        get() = template.findByTag(0x9f12)?.let { String(it.value, StandardCharsets.ISO_8859_1) }

    val issuerId: String?
        get() {
            // This is looked up on the whole template, not the 61 record, and decoded with the
            // platform default charset.
            val tlv = template.findByTag(0x42)
            return tlv?.let { String(it.value) }
        }
}
