/*
 * Builds a multi-line text dump from a Tlv tree. The public format method resets the shared
 * builder and starts a recursive walk with appendTlv. For each node, appendTlv picks a renderer by
 * tag, and for some tags also by value length. The renderer is either one decoded line, a header
 * followed by a braced block of decoded fields, or the generic header of tag, name, length and
 * hex. The children of composed nodes then follow in braces one level deeper. All helpers write
 * into the same builder and indent by indentWidth spaces per level.
 */
package com.calvotro.emv.transaction

import com.calvotro.common.logging.Logger2
import com.calvotro.core.tlv.Tlv
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.core.emv.tlv.TlvList
import com.calvotro.emv.transaction.manual.ManualEntry
import com.calvotro.emv.transaction.command.CloverCommand
import com.calvotro.emv.transaction.response.CvmType
import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.emv.transaction.response.EntryMode2
import com.calvotro.emv.transaction.response.FciData
import com.calvotro.emv.transaction.response.InterfaceType
import com.calvotro.emv.transaction.response.KernelType
import com.calvotro.emv.transaction.response.OutcomeStatus
import com.calvotro.emv.transaction.response.PaymentMode
import com.calvotro.emv.transaction.response.RecordFlagType
import com.calvotro.emv.transaction.response.ResponseStatus
import com.calvotro.emv.transaction.response.TransactionStatus
import com.calvotro.payment.message.BaseConverter
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.FeatureFlag
import com.calvotro.payment.model.FeatureFlags
import com.calvotro.payment.model.ReservedStatus
import com.calvotro.payment.api.model.KeyStore
import kotlin.experimental.and

/**
 * Formats a TLV tree as indented, human-readable text.
 */
class TlvPrinter {

    /**
     * Output buffer shared by every append helper; it is only valid during a format call, since
     * reading a lateinit property before format assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var builder: StringBuilder
    /**
     * Passed to every TagNames.lookup call, so this value decides the tag names printed in the
     * name column.
     */
    private var mode: TagNames.Mode = TagNames.Mode.Default

    /**
     * An indent level of n becomes n * indentWidth spaces: level 2 gives 6 spaces, and negative
     * levels are clamped to 0 by the maxOf calls.
     */
    private val indentWidth: Int = 3
    /**
     * Left-justified column widths used by appendLine and appendHeader: tag 0x9F2A is written as
     * 9F2A plus two spaces, so names line up for tags of up to six hex digits.
     */
    private val tagWidth: Int = 6
    private val nameWidth: Int = 30

    /**
     * Renders one node and, recursively, its children. A tag-specific branch (or the catch
     * fallback) emits the node's own line or block, then the composed-node block at the end emits
     * the children one level deeper.
     */
    private fun appendTlv(indent: Int, tlv: Tlv) {
        // A root node gets no line of its own; only its children appear, through the composed
        // block below.
        if (!tlv.isRoot)
            // Any exception from a branch, such as indexing past the end of a short value, goes to
            // the catch below; lines that the branch already appended stay in the output.
            try {
                val tag = tlv.tag
                val value = tlv.value
                val name = TagNames.lookup(tag, mode)
                // The size check is part of the match: a 0xCA value of 3 bytes matches no branch
                // and ends in the final else with only the generic header.
                if (tag == 0xCA && value.size == 4) {
                    appendHeader(indent, "'CONTACT EXIT CONDITION BITMAP'", tlv)
                    appendExitFlags(indent + 1, value)
                }
                else if (tag == 0xCB && value.size == 4) {
                    appendHeader(indent, "'CONTACTLESS EXIT CONDITION BITMAP'", tlv)
                    appendExitFlags(indent + 1, value)
                }
                else if (tag == 0x9F2A && value.size == 1) {
                    appendLine(indent, tag, "'KERNEL ID (ICC)'", value[0],
                            KernelType.fromCode(value[0]).toString())
                }
                else if (tag == 0x9F39) {
                    // No length check here: an empty value makes value[0] throw, and the catch
                    // block prints the error banner and the generic header instead.
                    appendLine(indent, tag, "'POS ENTRY MODE'", value[0],
                            EntryMode2.fromCode(value[0]).toString())
                }
                else if (tag == 0xC7 && value.size == 1) {
                    // In this branch indentChars1 (one level deeper) is used for the list items
                    // and indentChars2 for the braces, the opposite of how the other branches use
                    // those names.
                    val indentChars1 = " ".repeat(maxOf(indent + 1, 0) * indentWidth)
                    val indentChars2 = " ".repeat(maxOf(indent, 0) * indentWidth)
                    val flags = value[0]
                    val set = mutableListOf<InterfaceType>()
                    // Collects every InterfaceType whose code shares at least one set bit with the
                    // flag byte; the parentheses are not needed because the infix and binds
                    // tighter than !=.
                    InterfaceType.values().forEach { type ->
                        val code = InterfaceType.codeOf(type)
                        if (flags and code != 0.toByte()) set += type
                    }
                    // Exactly one match is shown inline; zero or several matches give an empty
                    // description followed by a braced list, which stays empty when nothing
                    // matched.
                    if (set.size == 1)
                        appendLine(indent, tag, "'TECHNO'", value[0], set[0].toString())
                    else {
                        appendLine(indent, tag,"'TECHNO'", value[0], "")
                        builder.append(String.format("%s{\n", indentChars2))
                        set.forEach {
                            builder.append(String.format("%s-> %s\n", indentChars1, it.toString()))
                        }
                        builder.append(String.format("%s}\n", indentChars2))
                    }
                }
                else if (tag == 0xD0 && value.size == 1) {
                    appendLine(indent, tag, "'OUTCOME'", value[0],
                            OutcomeStatus.fromCode(value[0]).toString())
                }
                else if (tag == 0xD2 && value.size == 1) {
                    appendLine(indent, tag,"'EXIT CONDITION'", value[0],
                            EcIndicator.fromCode(value[0]).toString())
                }
                else if (tag == 0xD3 && value.size == 6) {
                    // Six-byte layout: bytes 0 to 2 are level 1, 2 and 3 error codes, bytes 3 and
                    // 4 the status word, byte 5 a message code. Each field prints only when
                    // non-zero (the message also not 0xFF), so an all-zero value prints just the
                    // braces.
                    appendHeader(indent, "'ERROR INDICATORS'", tlv)
                    val indentChars1 = " ".repeat(maxOf(indent, 0) * indentWidth)
                    val indentChars2 = " ".repeat(maxOf(indent + 1, 0) * indentWidth)
                    builder.append(String.format("%s{\n", indentChars1))
                    if (value[0] != 0.toByte() && value[0] <= 3.toByte())
                        builder.append(String.format("%sL1 ERR:    %02X (%s)\n",
                                indentChars2, value[0],
                                FciData.Level1ErrorType.fromCode(value[0]).toString()))
                    if (value[1] != 0.toByte() && value[1] <= 0xF.toByte())
                        builder.append(String.format("%sL2 ERR:    %02X (%s)\n",
                                indentChars2, value[1],
                                FciData.Level2ErrorType.fromCode(value[1]).toString()))
                    if (value[2] != 0.toByte() && value[2] <= 3.toByte())
                        builder.append(String.format("%sL3 ERR:    %02X (%s)\n",
                                indentChars2, value[2],
                                FciData.Level3ErrorType.fromCode(value[2]).toString()))
                    if (value[3] != 0.toByte() || value[4] != 0.toByte())
                        builder.append(String.format("%sSW1/SW2:   %02X%02X\n",
                                indentChars2, value[3], value[4]))
                    if (value[5] != 0.toByte() && value[5] != 0xFF.toByte())
                        builder.append(String.format("%sMESSAGE:   %02X \"%s\"\n",
                                indentChars2, value[5],
                                CardStatusCode.fromCode(value[5]).toString()))
                    builder.append(String.format("%s}\n", indentChars1))
                }
                else if (tag == 0xD4 && value.size == 10) {
                    // Ten-byte layout: outcome, start, ORD, CVM, alternate interface, a flag byte
                    // at index 5, then two big-endian 16-bit times in bytes 6–7 and 8–9.
                    appendHeader(indent, "'OUTCOME DATA'", tlv)
                    val indentChars1 = " ".repeat(maxOf(indent, 0) * indentWidth)
                    val indentChars2 = " ".repeat(maxOf(indent + 1, 0) * indentWidth)
                    builder.append(String.format("%s{\n", indentChars1))
                    if (value[0] <= 7.toByte())
                        builder.append(String.format("%sOUTCOME:   %02X (%s)\n", indentChars2,
                                value[0], OutcomeStatus.fromCode(value[0]).toString()))
                    // Only start codes 10 through 13 produce a START line; other values are
                    // skipped silently.
                    if (value[1] in 10..13)
                        builder.append(String.format("%sSTART:     %s\n", indentChars2,
                                PaymentMode.fromCode(value[1]).toString()))
                    if (value[2] != 0.toByte() && value[2] <= 2.toByte())
                        builder.append(String.format("%sORD:       %02X (%s)\n", indentChars2,
                                value[2], TransactionStatus.fromCode(value[2]).toString()))
                    if (value[3] > 0 && value[3] < 5.toByte())
                        builder.append(String.format("%sCVM:       %02X (%s)\n", indentChars2,
                                value[3], CvmType.fromCode(value[3]).toString()))
                    if (value[4] > 0 && value[4] < 4.toByte())
                        builder.append(String.format("%sALT INTF:  %02X (%s)\n", indentChars2,
                                value[4], RecordFlagType.fromCode(value[4]).toString()))
                    // Bytes 6 and 7 form a big-endian count in 100 ms units: 00 0A prints 1000 ms.
                    // If either byte is 0xFF the line is left out.
                    if (value[6].toInt() and 0xFF != 0xFF && value[7].toInt() and 0xFF != 0xFF)
                        builder.append(String.format("%sFIELD OFF: %d ms\n", indentChars2,
                                100 * ((value[6].toInt() and 0xFF shl 8) or
                                (value[7].toInt() and 0xFF))))
                    // Removal time uses the same 100 ms units and the same 0xFF suppression as
                    // field-off time.
                    if (value[8].toInt() and 0xFF != 0xFF && value[9].toInt() and 0xFF != 0xFF)
                        builder.append(String.format("%sREMOVAL:   %d ms\n", indentChars2,
                                100 * ((value[8].toInt() and 0xFF shl 8) or
                                (value[9].toInt() and 0xFF))))
                    // Byte 5 carries flags at bit 3 (receipt) and bits 7 to 4; they print in the
                    // order 3, 7, 6, 5, 4, so 0x88 yields the receipt line followed by the
                    // UI-on-outcome line.
                    if (value[5].toInt() and (1 shl 3) != 0)
                        builder.append(String.format("%s-> Receipt Requested: YES\n",
                                indentChars2))
                    if (value[5].toInt() and (1 shl 7) != 0)
                        builder.append(String.format("%s-> UI Request on Outcome Present\n",
                                indentChars2))
                    if (value[5].toInt() and (1 shl 6) != 0)
                        builder.append(String.format("%s-> UI Request on Restart Present\n",
                                indentChars2))
                    if (value[5].toInt() and (1 shl 5) != 0)
                        builder.append(String.format("%s-> Data Record Present\n", indentChars2))
                    if (value[5].toInt() and (1 shl 4) != 0)
                        builder.append(String.format("%s-> Discretionary Data Present\n",
                                indentChars2))
                    builder.append(String.format("%s}\n", indentChars1))
                }
                else if (tag == 0xD5) {
                    appendHeader(indent, "'UI REQUEST ON OUTCOME'", tlv)
                    // Block helpers take indent + 1 for their field lines and put their braces at
                    // indent - 1, which is the header's own level.
                    appendUiRequest(indent + 1, value)
                }
                else if (tag == 0xD6) {
                    appendHeader(indent, "'UI REQUEST ON RESTART'", tlv)
                    appendUiRequest(indent + 1, value)
                }
                else if (tag == 0xD7) {
                    // Decoded like 0x9F2A but without the one-byte size check; only the first byte
                    // is shown.
                    appendLine(indent, tag, "'KERNEL ID (TERM)'", value[0],
                            KernelType.fromCode(value[0]).toString())
                }
                else if (tag == 0xDF16) {
                    appendHeader(indent, "'UI REQUEST'", tlv)
                    appendUiRequest(indent + 1, value)
                }
                else if (tag == 0xDFCC01) {
                    appendLine(indent, tag,"'CMD ERROR'", value[0],
                            CloverCommand.fromCode(value[0]).toString())
                }
                else if (tag == 0xDFCC02) {
                    appendLine(indent, tag,"'MANUAL ENTRY DATA TYPE'", value[0],
                            ManualEntry.DataType.fromCode(value[0]).toString())
                }
                else if (tag == 0xDFCC03) {
                    appendHeader(indent, "'MANUAL DATA (ECHO)'", tlv)
                    appendText(indent + 1, value)
                }
                else if (tag == 0xDFCC07) {
                    appendHeader(indent, "'KEYPAD OFFSET_X'", tlv)
                    // appendLong prints the number that BaseConverter builds from the whole value,
                    // inside braces under the header.
                    appendLong(indent + 1, value)
                }
                else if (tag == 0xDFCC08) {
                    appendHeader(indent, "'KEYPAD OFFSET_Y'", tlv)
                    appendLong(indent + 1, value)
                }
                else if (tag == 0xDFCC10) {
                    appendHeader(indent, name, tlv)
                    // The text body is printed only when the value is longer than 1 byte.
                    if (tlv.valueLength > 1)
                        appendText(indent + 1, value)
                }
                else if (tag == 0xDFCC32) {
                    appendHeader(indent, name, tlv)
                    appendKeyValues(indent + 1, value)
                }
                else if (tag == 0xC2) {
                    // Decodes the second byte, not the first: a value of 00 03 prints TIMEOUT, and
                    // any code outside 0 to 3 prints ERROR. That same second byte is shown in the
                    // hex column.
                    val text = when (value[1].toInt()) {
                        0 -> "OK"
                        1 -> "CANCELED"
                        2 -> "BYPASS"
                        3 -> "TIMEOUT"
                        else -> "ERROR"
                    }
                    appendLine(indent, tag,name, value[1], text)
                }
                else if (tag == 0xC8) {
                    // Only codes 1, 2 and 4 have names; every other first byte prints a question
                    // mark.
                    val text = when (value[0].toInt()) {
                        1 -> "OFFLINE CLEAR"
                        2 -> "ONLINE"
                        4 -> "OFFLINE ENCRYPTED"
                        else -> "?"
                    }
                    appendLine(indent, tag, name, value[0], text)
                }
                else if (tag == 0xC9) {
                    appendHeader(indent, name, tlv)
                    val indentChars1 = " ".repeat(maxOf(indent, 0) * indentWidth)
                    val indentChars2 = " ".repeat(maxOf(indent + 1, 0) * indentWidth)
                    builder.append(String.format("%s{\n", indentChars1))
                    // The low nibble of byte 0 is the PTC and bit 7 is the wrong-PIN flag: 0x83
                    // prints PTC 3 and Wrong PIN true.
                    builder.append(String.format("%s->PTC:       %2d\n", indentChars2,
                            value[0].toInt() and 0xF))
                    builder.append(String.format("%s->Wrong PIN: %b\n", indentChars2,
                            value[0].toInt() and (1 shl 7) == (1 shl 7)))
                    builder.append(String.format("%s}\n", indentChars1))
                }
                else if (tag == 0x5F21
                           ||tag == 0x5F22
                           ||tag == 0x5F23) {
                    appendHeader(indent, name, tlv)
                    appendText(indent + 1, value)
                }
                else if (tag == 0xDFCC40) {
                    appendLine(indent, tag, name, value[0],
                            CtlsAppSelectionBreakMode.fromByte(value[0]).toString())
                }
                else if (tag == 0xC4) {
                    appendHeader(indent, name, tlv)
                    appendText(indent + 1, value)
                }
                else if (tag == 0xDFCC4E) {
                    appendHeader(indent, name, tlv)
                    val indentChars1 = " ".repeat(maxOf(indent, 0) * indentWidth)
                    val indentChars2 = " ".repeat(maxOf(indent + 1, 0) * indentWidth)
                    // KeyStore is built from the first byte alone; each following line prints one
                    // of its properties, so extra value bytes are ignored.
                    val status = KeyStore(value[0])
                    builder.append(String.format("%s{\n", indentChars1))
                    builder.append(String.format("%s->Status:         %s\n", indentChars2,
                            status.status.toString()))
                    builder.append(String.format("%s->Tamper:         %b\n", indentChars2,
                            status.tamper))
                    builder.append(String.format("%s->SRED DUKPT KEY: %b\n", indentChars2,
                            status.sredDukptKey))
                    builder.append(String.format("%s->SRED TA KEY:    %b\n", indentChars2,
                            status.sredTaKey))
                    builder.append(String.format("%s->PIN DUKPT KEY:  %b\n", indentChars2,
                            status.pinDukptKey))
                    builder.append(String.format("%s->PIN AES KEY:    %b\n", indentChars2,
                            status.pinAesKey))
                    builder.append(String.format("%s}\n", indentChars1))
                }
                else if (tag == 0xDF0F) {
                    // The value holds a nested TLV; fall back to a plain header if it cannot be parsed
                    try {
                        // On success the DF0F node's own header is not printed; the parsed tree is
                        // rendered one level deeper. This inner tlv shadows the outer one, so the
                        // catch still refers to the DF0F node.
                        val tlv = Tlv.parse(value)
                        appendTlv(indent + 1, tlv)
                    }
                    catch (e: Exception) {
                        appendHeader(indent, name, tlv)
                    }
                }
                else if (tag == 0xDFCC2B) {
                    appendHeader(indent, name, tlv)
                    appendTagBits(indent + 1, value)
                }
                else if (tag == 0xDFCC2C) {
                    appendHeader(indent, name, tlv)
                    appendFeatureBits(indent + 1, value)
                }
                else if (tag == 0xDFCD03) {
                    appendHeader(indent, name, tlv)
                    appendText(indent + 1, value)
                }
                else {
                    // Any tag without a dedicated branch, or whose size did not match its branch,
                    // ends here with just the generic header.
                    appendHeader(indent, name, tlv)
                }
            }
            catch (e: Exception) {
                // Logs the exception, writes an unindented banner with the tag and its name, then
                // the generic header, so the node still appears in the dump.
                Logger2.d(this, e, e.message)
                val tag = tlv.tag
                val name = TagNames.lookup(tag, mode)
                builder.append(String.format("!!! ERROR WHILE PRINTING TAG INFO FOR %X %s !!!\n",
                        tag, name))
                appendHeader(indent, name, tlv)
            }
        // Runs for every composed node, whichever branch or the catch ran above, and also for root
        // nodes, whose children are printed one level deeper than the root's indent.
        if (tlv.isComposed) {
            val indentSize = if (indent > 0) indent * indentWidth else 0
            // With the Java Formatter, %0s would be read as a zero flag with no width and throw,
            // so level 0 uses plain %s. At level 2 the pattern is %6s, which pads the empty
            // argument to six spaces.
            val indentCharsOpen = if (indent > 0) "%${indentSize}s{\n" else "%s{\n"
            val indentCharsClose = if (indent > 0) "%${indentSize}s}\n" else "%s}\n"
            builder.append(String.format(indentCharsOpen, ""))
            for (i in 0 until tlv.childCount)
                appendTlv(indent + 1, tlv.getChild(i))
            builder.append(String.format(indentCharsClose, ""))
        }
    }

    /**
     * Single-byte line: tag, name, the length column fixed at 01, the byte in hex and the decoded
     * text. For example, tag 9F2A followed by the padded name, then [01]: the byte and its kernel
     * name in parentheses.
     */
    private fun appendLine(indent: Int, tag: Int, name: String, byteValue: Byte, text: String) {
        val indentChars = " ".repeat(maxOf(indent, 0) * indentWidth)
        builder.append(String.format("%s%-${tagWidth}X %-${nameWidth}s [%02d]: %02X (%s)\n",
                indentChars, tag, name, 1, byteValue, text))
    }

    /**
     * Generic line with the real value length; composed nodes leave the value column empty,
     * because their children are printed separately by appendTlv.
     */
    private fun appendHeader(indent: Int, name: String, tlv: Tlv) {
        val indentChars = " ".repeat(maxOf(indent, 0) * indentWidth)
        builder.append(String.format("%s%-${tagWidth}X %-${nameWidth}s [%02d]: %s\n",
                indentChars, tlv.tag, name, tlv.valueLength, if (tlv.isComposed) "" else
                AidUtils.toHex(tlv.value)))
    }

    /**
     * Decodes a UI request laid out as message, status, a two-byte big-endian hold time, a
     * language field whose length depends on the total size, and a fixed nine-byte tail. The
     * braces sit at indent - 1 so they line up with the header.
     */
    private fun appendUiRequest(indent: Int, value: ByteArray) {
        val indentChars1 = " ".repeat(maxOf(indent - 1, 0) * indentWidth)
        val indentChars2 = " ".repeat(maxOf(indent, 0) * indentWidth)
        // Only lengths 15 to 21 are decoded; any other length adds a single unindented error line
        // and no braces.
        if (value.size in 15..21) {
            builder.append(String.format("%s{\n", indentChars1))
            // Length of the language preference field that follows the fixed 4-byte prefix
            val m = value.size - 13
            if (value[0] != 0.toByte())
                builder.append(String.format("%sMESSAGE:   %02X \"%s\"\n",
                        indentChars2, value[0], CardStatusCode.fromCode(value[0]).toString()))
            if (value[1] > 0)
                builder.append(String.format("%sSTATUS:    %02X  %s\n", indentChars2,
                        value[1], ResponseStatus.fromCode(value[1]).toString()))
            // Hold time is big-endian and printed as a plain number: 01 2C prints 300.
            if (value[2] != 0.toByte() || value[3] != 0.toByte())
                builder.append(String.format("%sHOLD TIME: %d\n", indentChars2,
                        ((value[2].toInt() and 0xFF) shl 8) + (value[3].toInt() and 0xFF)))
            // PREF LANG appears only when the first two language bytes are both non-zero; the
            // bytes are decoded as ISO-8859-1.
            if (m > 0 && value[4] != 0.toByte() && value[5] != 0.toByte())
                builder.append(String.format("%sPREF LANG: %s\n", indentChars2,
                        String(value.copyOfRange(4, 4 + m), Charsets.ISO_8859_1)))
            // The last nine bytes are always the qualifier, a six-byte value and a two-byte
            // currency code. For a 15-byte value these are index 6, indexes 7 to 12 and indexes 13
            // and 14. Qualifier 1 prints AMOUNT, any other positive value BALANCE, and zero or
            // negative hides the block.
            if (value[value.size - 9] > 0) {
                builder.append(String.format("%sVAL QUAL:  %02X (%s)\n", indentChars2,
                        value[value.size - 9], if (value[value.size - 9] == 1.toByte())
                    "AMOUNT" else "BALANCE"))
                builder.append(String.format("%sVALUE:     %02X%02X%02X%02X%02X%02X\n", indentChars2,
                        value[value.size - 8], value[value.size - 7], value[value.size - 6],
                        value[value.size - 5], value[value.size - 4], value[value.size - 3]))
                builder.append(String.format("%sCURR CODE: %02X%02X\n", indentChars2,
                        value[value.size - 2], value[value.size - 1]))
            }
            builder.append(String.format("%s}\n", indentChars1))
        }
        else builder.append(String.format("ERROR: Invalid UI request length\n"))
    }

    /**
     * Lists, in EcIndicator declaration order, every indicator except EC_NOT_PRESENT whose bit
     * EcIndicator.isBitSet reports as set in the value, one line per set bit.
     */
    private fun appendExitFlags(indent: Int, value: ByteArray) {
        val indentChars1 = " ".repeat(maxOf(indent - 1, 0) * indentWidth)
        val indentChars2 = " ".repeat(maxOf(indent, 0) * indentWidth)
        builder.append(String.format("%s{\n", indentChars1))
        EcIndicator.values().forEach {
            if (it != EcIndicator.EC_NOT_PRESENT && EcIndicator.isBitSet(value, it.bit)) {
                builder.append(String.format("%s-> %s\n", indentChars2, it.toString()))
            }
        }
        builder.append(String.format("%s}\n", indentChars1))
    }

    /**
     * Shows the whole value as one text line in braces; ISO-8859-1 maps each byte to exactly one
     * character, so decoding never fails.
     */
    private fun appendText(indent: Int, value: ByteArray) {
        val indentChars1 = " ".repeat(maxOf(indent - 1, 0) * indentWidth)
        val indentChars2 = " ".repeat(maxOf(indent, 0) * indentWidth)
        builder.append(String.format("%s{\n", indentChars1))
        builder.append(String.format("%s-> %s\n", indentChars2, String(value,
                Charsets.ISO_8859_1)))
        builder.append(String.format("%s}\n", indentChars1))
    }

    /**
     * %8d right-aligns the number in eight columns, with the braces one level above the number.
     */
    private fun appendLong(indent: Int, value: ByteArray) {
        val number = BaseConverter.fromBytes(value, 16)
        val indentChars1 = " ".repeat(maxOf(indent - 1, 0) * indentWidth)
        val indentChars2 = " ".repeat(maxOf(indent, 0) * indentWidth)
        builder.append(String.format("%s{\n", indentChars1))
        builder.append(String.format("%s-> %8d\n", indentChars2, number))
        builder.append(String.format("%s}\n", indentChars1))
    }

    /**
     * Parses the value with TlvList and prints each record's head and tail in hex as head : tail,
     * one record per line.
     */
    private fun appendKeyValues(indent: Int, value: ByteArray) {
        val indentChars1 = " ".repeat(maxOf(indent - 1, 0) * indentWidth)
        val indentChars2 = " ".repeat(maxOf(indent, 0) * indentWidth)
        builder.append(String.format("%s{\n", indentChars1))
        val tlvList = TlvList.parse(value, 2)
        tlvList.copyRecords().forEach {
            builder.append(String.format("%s %s : %s\n", indentChars2, AidUtils.toHex(it.head),
                    AidUtils.toHex(it.tail)))
        }
        builder.append(String.format("%s}\n", indentChars1))
    }

    /**
     * Prints true or false for every ReservedStatus constant, using its ordinal as the bit index
     * into the value, so the line count equals the number of constants and not the value length.
     */
    private fun appendTagBits(indent: Int, value: ByteArray) {
        val indentChars1 = " ".repeat(maxOf(indent - 1, 0) * indentWidth)
        val indentChars2 = " ".repeat(maxOf(indent, 0) * indentWidth)
        builder.append(String.format("%s{\n", indentChars1))
        ReservedStatus.values().forEach {
            builder.append(String.format("%s%s -> %s\n", indentChars2, it.toString(),
                    FeatureFlags.FeatureFlagsUtil.isBitSet(value, it.ordinal)))
        }
        builder.append(String.format("%s}\n", indentChars1))
    }

    private fun appendFeatureBits(indent: Int, value: ByteArray) {
        val indentChars1 = " ".repeat(maxOf(indent - 1, 0) * indentWidth)
        val indentChars2 = " ".repeat(maxOf(indent, 0) * indentWidth)
        builder.append(String.format("%s{\n", indentChars1))
        // As with ReservedStatus, the bit index is the FeatureFlag ordinal, so enum order must match
        // the bit layout of the value.
        FeatureFlag.values().forEach {
            builder.append(String.format("%s%s -> %s\n", indentChars2, it.toString(),
                    FeatureFlags.FeatureFlagsUtil.isBitSet(value, it.ordinal)))
        }
        builder.append(String.format("%s}\n", indentChars1))
    }

    /**
     * Only public entry point: creates a new builder for each call, so output from earlier calls
     * is dropped, and returns the full text once the recursive walk ends.
     */
    fun format(tlv: Tlv): String {
        builder = StringBuilder()
        // A non-root node is wrapped as the child of a new composite, so it goes through appendTlv
        // as a child and gets its own line and decoded block.
        val aTlv = if (!tlv.isRoot) Tlv.newComposite().addChild(tlv) else tlv
        appendTlv(0, aTlv)
        return builder.toString()
    }
}
