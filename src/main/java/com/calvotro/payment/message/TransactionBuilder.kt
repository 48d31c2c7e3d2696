/*
 * Turns a parsed EMV TLV tree into a CardData request, and turns host response data into an
 * AuthResponseCode. buildRequest first joins hex-encoded TLVs chosen by a TagFilter into rawTlv.
 * It then picks the CardData subtype from the entry kind and walks every descendant TLV, copying
 * values as uppercase hex into shared holder, other-info and EMV objects; applyTlvTags decodes one
 * tag's nested records. buildCardData feeds either a TLV hex blob or separate response fields into
 * an AuthResponseCode, and falls back to approval when no code is set.
 */
package com.calvotro.payment.message

import android.util.Base64
import com.calvotro.core.CardType2
import com.calvotro.core.card.PlainRequest
import com.calvotro.core.tlv.Tlv
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.core.emv.tlv.TlvList
import com.calvotro.payment.api.error.ValidationException
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.CardHolderInfo
import com.calvotro.payment.model.CardReading
import com.calvotro.payment.model.CardSource
import com.calvotro.payment.model.EmvCardData
import com.calvotro.payment.model.EmvPaymentData
import com.calvotro.payment.model.ManualEntry
import com.calvotro.payment.model.OtherInfo
import com.calvotro.payment.model.SwipeCardData
import com.calvotro.payment.model.VaultedTransaction
import com.calvotro.emv.transaction.response.InterfaceType
import com.calvotro.emv.transaction.AuthResponseCode
import java.math.BigInteger

object TransactionBuilder {
    // EMV tag ids
    @JvmField
    val SUPPORTED_TAGS: List<Int> = arrayListOf(
        0x82,
        0x57,
        0x5F34,
        0x9F02,
        0x9F03,
        0x5F2A,
        0x5F36,
        0x9F07,
        0x9F0D,
        0x9F0E,
        0x9F0F,
        0x50,
        0x9F26,
        0x4F,
        0x9F06,
        0x9F36,
        0x9F08,
        0x9F27,
        0x9F34,
        0x9F1E,
        0x9F10,
        0x9F39,
        0x9F33,
        0x9F1A,
        0x9F35,
        0x95,
        0x9A,
        0x9B,
        0x9C,
        0x9F37,
        0x9F21,
        0x84,
        0x9F40,
        0x9F15,
        0x9F12,
        0x9F11,
        0x9F6E,
        0x9F41,
        0x9F24,
        0x9F1C,
        0x5F28,
        0x9F53,
        0xDF8301,
        0x9F09
    )

    /**
     * Chooses which tags go into rawTlv. Each listed tag found in root is written unless matches
     * returns true, and defaultTag (one TLV or a composite of them) supplies values that are
     * appended only when root lacks that tag.
     */
    interface TagFilter {
        val defaultTag: Tlv?
        val tags: List<Int>
        fun matches(root: Tlv, tlv: Tlv): Boolean
    }

    @JvmStatic
    @Throws(ValidationException::class)
    fun buildRequest(cardSource: CardData.EntryKind?, root: Tlv, tagFilter: TagFilter?,
                     disableOnlinePin: Boolean, cardType: CardType2): CardData {

        // These three objects are shared: the constructors below receive them, and the tag loop
        // and applyTlvTags fill them in afterwards.
        var holderInfo = CardHolderInfo()
        var otherInfo = OtherInfo()
        val tlvs = root.descendants

        var entryState = EmvPaymentData()

        val fields = StringBuilder()

        // Filter tags come first in raw, then the defaults; each is written as its full encoded
        // tag, length and value in hex.
        if (tagFilter != null) {
            for (tag in tagFilter.tags) {
                var tlv = root.findByTag(tag)
                if (tlv != null && !tagFilter.matches(root, tlv)) {
                    fields.append(toHex(tlv.encoded))
                }
            }
        }

        val defaultTlv = tagFilter?.defaultTag
        if (defaultTlv != null) {
            // A primitive default is checked as a whole, while a composite one is checked and
            // appended child by child, so only its missing children are added.
            if (!defaultTlv.isComposed) {
                if (!matchesTag(root, defaultTlv)) {
                    fields.append(toHex(defaultTlv.encoded))
                }
            } else {
                for (tlv in defaultTlv.children) {
                    if (!matchesTag(root, tlv)) {
                        fields.append(toHex(tlv.encoded))
                    }
                }
            }
        }

        val raw = fields.toString()

        entryState.rawTlv = raw

        if (PlatformUtils.isClover) {
            PlatformUtils.isEnabled("goldenacorn")
        }

        // A null or unlisted entry kind falls to the else branch and throws ValidationException.
        // The result is built before the descendant loop, and that loop writes only into
        // holderInfo, otherInfo and entryState.
        val builtRequest: CardData = when (cardSource) {
            CardData.EntryKind.EMV -> {
                EmvCardData(holderInfo, otherInfo, entryState, cardType)
            }
            CardData.EntryKind.SWIPE -> {
                // The swipe object is constructed with entryState first, and only then is
                // entryState reset and its rawTlv cleared; the loop below still fills entryState
                // afterwards.
                SwipeCardData(holderInfo, otherInfo, entryState, cardType).also {
                    entryState.reset()
                    entryState.rawTlv = null
                }
            }
            CardData.EntryKind.MANUAL_ENTRY -> {
                // Manual entry resets first and then attaches the cleared entryState to the new
                // object.
                entryState.reset()
                entryState.rawTlv = null
                ManualEntry(holderInfo, otherInfo, cardType).also {
                    it.entryState = entryState
                }
            }
            CardData.EntryKind.VAULTED_CARD -> {
               // A vaulted card gets an empty PlainRequest and none of the collected data,
               // although the loop below still runs.
               VaultedTransaction(PlainRequest())
            }

            else -> {
               throw ValidationException()
            }
        }

        // Hex literal case does not matter, so 0x5f36 and 0x5F36 are the same tag. Unlisted tags
        // are skipped, and when a tag occurs more than once, its last occurrence wins.
        for (tlv in tlvs) {
            when (tlv.tag) {
                0x5F20, // cardholder name
                    ->
                    holderInfo.name = toHex(tlv.value)

                0x57, //TRACK_2_EQUIVALENT_DATA
                    ->
                    entryState.track2EquivalentData = toHex(tlv.value)
                0x5F24 -> entryState.applicationExpiryDate = toHex(tlv.value)
                0x5F25 -> entryState.applicationEffectiveDate = toHex(tlv.value)
                0x5F2A -> entryState.transactionCurrencyCode = toHex(tlv.value)
                0x5F34 -> entryState.panSequenceNumber = toHex(tlv.value)
                0x5F28 -> entryState.issuerCountryCode = toHex(tlv.value)
                0x5f36 -> entryState.transactionCurrencyExponent = toHex(tlv.value)

                0x50 -> entryState.applicationLabel = toHex(tlv.value)

                0x81 -> entryState.amountAuthorizedBinary = toHex(tlv.value)
                0x84 -> entryState.dedicatedFileName = toHex(tlv.value)
                0x82 -> entryState.applicationInterchangeProfile = toHex(tlv.value)

                0x89 -> toHex(tlv.value)
                0x8A -> entryState.authorisationResponseCode = toHex(tlv.value)
                0x95 -> entryState.terminalVerificationResults = toHex(tlv.value)
                0x9A -> entryState.transactionDate = toHex(tlv.value)
                0x9B -> entryState.transactionStatusInformation = toHex(tlv.value)
                0x9C -> entryState.transactionType = toHex(tlv.value)
                0x9f02 -> entryState.amountAuthorized = toHex(tlv.value)
                0x9f03 -> entryState.amountOther = toHex(tlv.value)
                0x9f06 -> {
                    entryState.aid = toHex(tlv.value)
                }
                0x9f07 -> entryState.applicationUsageControl = toHex(tlv.value)
                0x9f09 -> entryState.applicationVersionNumber = toHex(tlv.value)
                0x9f0D -> entryState.iacDefault = toHex(tlv.value)
                0x9f0E -> entryState.iacDenial = toHex(tlv.value)
                0x9f0F -> entryState.iacOnline = toHex(tlv.value)

                0x9f10 -> {
                    entryState.issuerApplicationData = toHex(tlv.value)
                }
                0x9f11 -> entryState.issuerCodeTableIndex = toHex(tlv.value)
                0x9f12 -> entryState.applicationPreferredName = toHex(tlv.value)
                0x9f15 -> entryState.merchantCategoryCode = toHex(tlv.value)
                0x9f16 -> {
                    entryState.merchantIdentifier = toHex(tlv.value)
                }
                0x9f1a -> {
                    entryState.terminalCountryCode = toHex(tlv.value)
                }
                0x9f1c -> entryState.terminalIdentification = toHex(tlv.value)

                0x9f1e -> entryState.interfaceDeviceSerialNumber = toHex(tlv.value) //ifd serial no

                0x9f21 -> entryState.transactionTime = toHex(tlv.value)
                0x9f26 -> entryState.applicationCryptogram = toHex(tlv.value)
                0x9f27 -> entryState.cryptogramInformationData = toHex(tlv.value)
                0x9f33 -> entryState.terminalCapabilities = toHex(tlv.value)

                // Unlike the other tags, this one is stored as raw bytes rather than hex text.
                0x9f34 // CVM results
                    ->
                    entryState.cvmResults = tlv.value

                0x9f35 -> entryState.terminalType = toHex(tlv.value)

                0x9f36 -> entryState.applicationTransactionCounter = toHex(tlv.value)

                0x9f37 -> entryState.unpredictableNumber = toHex(tlv.value)

                // A one-byte value 0x98 gives the hex "98", which is stored as "07"; any other
                // value is stored unchanged.
                0x9f39 -> {
                    var entryMode = toHex(tlv.value)
                    if (entryMode == "98") {
                        entryMode = "07"
                    }
                    entryState.posEntryMode = entryMode

                }

                0x9f40 -> entryState.additionalTerminalCapabilities = toHex(tlv.value)
                0x9f41 -> entryState.transactionSequenceCounter = toHex(tlv.value)
                0x9f4e
                    ->
                    entryState.merchantNameAndLocation = toHex(tlv.value)

                0x9F5D -> {
                    if (tlv.value != null) { // amount in hundredths
                        val scounter: String
                        var lcounter: Double?
                        scounter = toHex(tlv.value)
                        lcounter = null
                        try {
                            lcounter = scounter.toDouble()
                            lcounter /= 100

                        } catch (nfe: NumberFormatException) {
                        }

                        entryState.availableOfflineSpendingAmount = lcounter.toString()
                    }
                }

                0x9f66 -> toHex(tlv.value)
                0x9f6e
                    ->
                    entryState.formFactorIndicator = toHex(tlv.value)
                0x9f7c -> toHex(tlv.value)

                // This tag carries a list of records with their own tags, which applyTlvTags
                // writes into the same three objects.
                14666802 -> applyTlvTags(tlv, holderInfo, otherInfo, entryState)
                14666828 -> {    // card interface type flags
                    // BigInteger reads the value as a signed big-endian number, and toInt keeps
                    // its low 32 bits. An empty value makes the constructor throw
                    // NumberFormatException.
                    val interfaceType = BigInteger(tlv.value).toInt()
                    // Contact sets 2, magstripe sets 1 and either contactless flag sets 4, so a
                    // value carrying both the CONTACT and MAGSTRIPE codes yields 3.
                    var cardInterfaceType = if ((InterfaceType.CONTACT.code.toInt() and interfaceType) != 0) 2 else 0
                    if ((InterfaceType.MAGSTRIPE.code.toInt() and interfaceType) != 0) {
                        cardInterfaceType = cardInterfaceType or 1
                    }
                    if ((interfaceType and (InterfaceType.CL_TYPE_EMV.code.toInt() or InterfaceType.CL_ANY.code.toInt())) != 0) {
                        cardInterfaceType = cardInterfaceType or 4
                    }
                    otherInfo.status = cardInterfaceType.toByte()
                }
            }// end when
        }
        return builtRequest
    }

    /**
     * Parses the nested records with TlvList.parse and stores each record's value in a field
     * chosen by its tag bytes. The branches are tried in order and the first matching key wins; a
     * record whose key matches no constant is ignored.
     */
    private fun applyTlvTags(tlv: Tlv, holderInfo: CardHolderInfo, otherInfo: OtherInfo, entryState: EmvPaymentData) {
        val children = TlvList.parse(tlv.value, 2)
        val records = children.copyRecords()

        for (sred in records) {
            // head holds the record's tag bytes, and the key below reads tdefs[1] whenever
            // tdefs[0] is zero.
            val tdefs = sred.head

            // a leading zero byte marks a one-byte tag
            val key = if (tdefs[0].toInt() == 0) byteArrayOf(tdefs[1]) else tdefs
            when {
                key.contentEquals(AidUtils.MASKED_TRACK_1.bytes) ->
                    otherInfo.pan = toHex(sred.tail)
                key.contentEquals(AidUtils.MASKED_TRACK_2.bytes) ->
                    otherInfo.expiry = toHex(sred.tail)
                key.contentEquals(AidUtils.SRED_PAN.bytes) ->
                    toHex(sred.tail)
                key.contentEquals(AidUtils.SRED_DATA_TRACK1.bytes) ->
                    otherInfo.sredDataTrack1 = toHex(sred.tail)
                key.contentEquals(AidUtils.SRED_DATA_TRACK2.bytes) ->
                    otherInfo.sredDataTrack2 = toHex(sred.tail)
                key.contentEquals(AidUtils.SRED_DATA_KSN_2.bytes) ->
                    otherInfo.cardholderName = toHex(sred.tail)
                key.contentEquals(AidUtils.SRED_PIN_BLOCK.bytes) ->
                    otherInfo.ksn = toHex(sred.tail)
                key.contentEquals(AidUtils.SRED_PIN_BLOCK_KSN.bytes) ->
                    otherInfo.track2Data = toHex(sred.tail)
                key.contentEquals(AidUtils.TRACK_2_EQUIVALENT_DATA.bytes) ->
                    toHex(sred.tail)
                key.contentEquals(AidUtils.TRANSACTION_DATE.bytes) ->
                    otherInfo.serviceCode = toHex(sred.tail)
                key.contentEquals(AidUtils.TRANSACTION_TIME.bytes) ->
                    otherInfo.discretionaryData = toHex(sred.tail)

                //manual
                key.contentEquals(AidUtils.MANUAL_CARD_PAN_ENC.bytes) ->
                    holderInfo.suffix = Base64.encodeToString(sred.tail, Base64.NO_WRAP)
                key.contentEquals(AidUtils.SRED_MANUAL_DATA.bytes) ->
                    otherInfo.sredDataTrack2 = toHex(sred.tail)
                key.contentEquals(AidUtils.SRED_MANUAL_KSN.bytes) ->
                    otherInfo.cardholderName = toHex(sred.tail)
                key.contentEquals(AidUtils.MANUAL_CARD_CVV.bytes) ->
                    String(sred.tail)
                // The encrypted manual value above is stored as Base64 without line breaks, while
                // these branches decode the bytes as UTF-8 text through String(ByteArray) instead
                // of hex.
                key.contentEquals(AidUtils.MANUAL_CARD_EXP.bytes) ->
                    holderInfo.firstName = String(sred.tail)
                key.contentEquals(AidUtils.MANUAL_CARD_PAN_FIRST6.bytes) ->
                    holderInfo.lastName = String(sred.tail)
                key.contentEquals(AidUtils.MANUAL_CARD_PAN_LAST4.bytes) ->
                    holderInfo.title = String(sred.tail)
                key.contentEquals(AidUtils.TRANSACTION_DATE.bytes) ->
                    entryState.transactionDate = toHex(sred.tail)
                key.contentEquals(AidUtils.TRANSACTION_TIME.bytes) ->
                    entryState.transactionTime = toHex(sred.tail)
                key.contentEquals(AidUtils.TA_KEY_ID.bytes) -> {
                    // The tail is decoded as UTF-8 text only when it is non-null; otherwise the
                    // field is set to null.
                    otherInfo.encryptedData = sred.tail?.let { String(it) }
                }
            }
        }
    }

    /**
     * Writes two uppercase hex digits per byte. Each byte is masked with 0xFF first so a negative
     * byte does not sign-extend: byte 0x9F is -97, masks to 159 and gives "9" and "F". A null
     * array returns the literal text "[null]".
     */
    @JvmStatic
    fun toHex(bytes: ByteArray?): String {
        if (bytes == null)
            return "[null]"
        val hexChars = CharArray(bytes.size shl 1)
        var i = 0
        var b: Int
        for (byt in bytes) {
            b = byt.toInt() and 0xFF
            hexChars[i shl 1] = HEX_DIGITS[(b ushr 4)]
            hexChars[(i shl 1) + 1] = HEX_DIGITS[b and 0x0F]
            i++
        }
        return String(hexChars)
    }

    @JvmStatic
    fun fromHex(hex: String): ByteArray {
        val bytes = ByteArray(hex.length / 2)
        for (idx in bytes.indices) {
            val b = hex.substring(idx shl 1, (idx shl 1) + 2)
            bytes[idx] = b.toInt(16).toByte()
        }
        return bytes
    }

    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    /**
     * Tells whether root already carries the tag of tlv. A primitive root is compared directly,
     * and a composite one is searched with findNth at index 1.
     */
    private fun matchesTag(root: Tlv, tlv: Tlv): Boolean {
        if (!root.isComposed) {
            return root.tag == tlv.tag
        }
        return root.findNth(tlv.tag, 1) != null
    }


    /**
     * Builds the authorisation response for a finished reading. If cardSource has a TLV hex blob,
     * its 0x8A value sets the code and other tags go to applyStatus; otherwise the separate
     * issuer, script and response-code fields are used. result records whether a code was set, so
     * that paid and refunded readings without one fall back to approval.
     */
    @JvmStatic
    fun buildCardData (cardReading: CardReading, cardSource: CardSource): AuthResponseCode {
        var result = false
        var hasTlv = false
        var lARC = AuthResponseCode()

        val bArray = cardSource.tlvHex
        if (bArray != null) {
            val tlvStart = Tlv.parse(fromHex(bArray))
            // A composite blob is searched for 0x8A with findByTag, and only its direct children
            // other than 0x8A go to applyStatus. A primitive blob is either the code itself or a
            // single status tag.
            if (tlvStart.isComposed) {
                // 0x8A: authorisation response code
                val arcTlv = tlvStart.findByTag(0x8A)
                if (arcTlv != null) {
                    lARC.setArc(arcTlv.value, cardReading)
                    result = true
                }
                for (t in tlvStart.children) {
                    if (t.tag != 0x8A) {
                        lARC.applyStatus(t)
                    }
                }
            } else if (tlvStart.tag == 0x8A) {
                lARC.setArc(tlvStart.value, cardReading)
                result = true
            } else {
                lARC.applyStatus(tlvStart)
            }
            // The blob takes precedence: once hasTlv is true, the separate fields below are not
            // read.
            hasTlv = true
        }


        // The auth code is applied as tag 0x89 from its string bytes in both paths.
        val authID = cardSource.authCode
        if (authID != null) {
            val tlvAuthID = Tlv(0x89, authID.toByteArray())
            lARC.applyStatus(tlvAuthID)
        }

        if (hasTlv == false)
        {
            // consume() is called before any of the fields below are read.
            cardSource.consume()

            val script1 = cardSource.script1
            val script2 = cardSource.script2
            val script3 = cardSource.script3
            val issuerAuthData = cardSource.issuerAuthData
            val responseCode = cardSource.responseCode

            // Each hex string is decoded with AidUtils.fromHex and applied in this order: issuer
            // authentication data as 0x91, then scripts as 0x71, 0x72 and 0xDF4F.
            if (issuerAuthData != null) {
                val tlv = Tlv(0x91, AidUtils.fromHex(issuerAuthData))
                lARC.applyStatus(tlv)
            }

            if (script1 != null) {
                val tlv = Tlv(0x71, AidUtils.fromHex(script1))
                lARC.applyStatus(tlv)
            }
            if (script2 != null) {
                val tlv = Tlv(0x72, AidUtils.fromHex(script2))
                lARC.applyStatus(tlv)
            }
            if (script3 != null) {
                val tlv = Tlv(0xDF4F, AidUtils.fromHex(script3))
                lARC.applyStatus(tlv)
            }


            // Only a code of exactly two characters is used, passed as its character bytes, so
            // "00" becomes 0x30 0x30.
            if (responseCode != null && responseCode.length == 2) {
                lARC.setArc(responseCode.toByteArray(), cardReading)
                result = true
            }
        }

        // set default result only for paid and refunded ones
        if ((result == false) &&
            (cardReading == CardReading.PAID || cardReading == CardReading.REFUNDED))
        {
            // Any other reading state without a code is returned without a setArc call.
            lARC.setArc(AuthResponseCode.APPROVED_ARC, cardReading)
        }

        return lARC
    }

}
