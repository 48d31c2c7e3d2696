/*
 * Turns a tag number into a quoted display name through one fixed, read-only map, built when the
 * object is first used. The result is never null: a number missing from the map gives 'UNKNOWN' in
 * quotes, so callers can print the result directly.
 */
package com.calvotro.emv.transaction

/**
 * Printable names of the EMV tags and of the reader's own tags, as [TlvPrinter] shows them.
 */
object TagNames {

    enum class Mode {
        Default
    }

    /**
     * Keys are the tag bytes read as one big-endian number, so two-byte 9F 02 is 0x9F02 and
     * three-byte DF CC 09 is 0xDFCC09. A caller must combine the bytes the same way, masking each
     * with 0xFF, or the number misses and the name reads UNKNOWN. mapOf keeps the last value for a
     * repeated key, so adding an entry under a number already present silently replaces that name.
     */
    private val names: Map<Int, String> = mapOf(
        0x4F to "APPLICATION IDENTIFIER",
        0x50 to "APPLICATION LABEL",
        0x56 to "TRACK 1 DATA",
        0x57 to "TRACK 2 EQUIVALENT DATA",
        0x5A to "PAN",
        0x5F20 to "CARDHOLDER NAME",
        0x5F21 to "TRACK 1",
        0x5F22 to "TRACK 2",
        0x5F23 to "TRACK 3",
        0x5F24 to "EXPIRATION DATE",
        0x5F2A to "TRANSACTION CURRENCY CODE",
        0x5F34 to "PAN SEQUENCE NUMBER",
        0x5F36 to "TRANSACTION CURRENCY EXPONENT",
        0x61 to "APPLICATION TEMPLATE",
        0x6F to "FCI TEMPLATE",
        0x71 to "ISSUER SCRIPT TEMPLATE 1",
        0x72 to "ISSUER SCRIPT TEMPLATE 2",
        0x82 to "AIP",
        0x84 to "DF NAME",
        0x87 to "APPLICATION PRIORITY INDICATOR",
        0x89 to "AUTHORIZATION CODE",
        0x8A to "AUTHORIZATION RESPONSE CODE",
        0x91 to "ISSUER AUTHENTICATION DATA",
        0x95 to "TVR",
        0x9A to "TRANSACTION DATE",
        0x9B to "TSI",
        0x9C to "TRANSACTION TYPE",
        0x9F02 to "AMOUNT AUTHORISED",
        0x9F03 to "AMOUNT OTHER",
        0x9F06 to "AID (TERMINAL)",
        0x9F10 to "ISSUER APPLICATION DATA",
        0x9F1A to "TERMINAL COUNTRY CODE",
        0x9F21 to "TRANSACTION TIME",
        0x9F26 to "APPLICATION CRYPTOGRAM",
        0x9F27 to "CRYPTOGRAM INFORMATION DATA",
        0x9F33 to "TERMINAL CAPABILITIES",
        0x9F34 to "CVM RESULTS",
        0x9F36 to "ATC",
        0x9F37 to "UNPREDICTABLE NUMBER",
        0x9F41 to "TRANSACTION SEQUENCE COUNTER",
        0x9F66 to "TTQ",
        0xC2 to "PAY RESULT OBJ LIST",
        0xC4 to "DISPLAY TEXT",
        0xC8 to "CVM PERFORMED",
        0xC9 to "PIN TRY COUNTER",
        0xDA to "AID PRIORITY",
        0xDB to "PAY TXN TYPE",
        0xDE to "PAYMENT DATA OBJ LIST",
        0xE4 to "TRANSACTION CONTAINER",
        0xE6 to "PAYMENT DATA OBJECT",
        0xE7 to "APPLICATION",
        0xDF0F to "NESTED TLV",
        0xDF42 to "PAY AUTH STATUS",
        0xDF7F to "ENHANCED CVV",
        0xFF50 to "PAY POST AUTH DATA",
        0xDFCC09 to "READER OUTPUT FORMAT",
        0xDFCC10 to "DISPLAY MESSAGE",
        0xDFCC17 to "CARD PRESENT STATUS",
        0xDFCC18 to "CTLS TIMEOUT",
        0xDFCC2B to "RESERVED STATUS",
        0xDFCC2C to "FEATURES",
        0xDFCC32 to "KEY VALUES",
        0xDFCC39 to "FAST PATH",
        0xDFCC3F to "CONTACTLESS FLAG",
        0xDFCC40 to "AID BREAK MODE",
        0xDFCC4E to "SECURITY STATUS",
        0xDFCC57 to "BYPASS DISPLAY",
        0xDFCC5E to "DISABLE LED",
        0xDFCC61 to "RESET FLAG",
        0xDFCC65 to "PARTIAL AUTH",
        0xDFCC66 to "CUSTOM DATA",
        0xDFCD03 to "DEVICE TEXT"
    )

    /**
     * The tag's name in quotes, as the printer shows it; an unknown tag is 'UNKNOWN'.
     */
    @JvmStatic
    fun lookup(tag: Int, mode: Mode): String = "'" + (names[tag] ?: "UNKNOWN") + "'"
}
