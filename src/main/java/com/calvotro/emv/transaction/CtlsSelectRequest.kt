/*
 * Holds the parameters of a contactless select request and turns them into one composite TLV for
 * the reader. The constructor is private, so instances come only from the nested Builder. The
 * Builder's constructor takes the amount, the transaction category and the requested interfaces.
 * Its setters fill the other fields, and reading build checks the amounts and resolves the AID
 * break mode. toTlv then reads the fields and emits tags in a fixed order. The Builder writes into
 * a single request object, so the builder and every request it returns share state.
 */
package com.calvotro.emv.transaction

import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.kernel.api.TransactionCategory
import com.calvotro.emv.transaction.response.InterfaceType
import com.calvotro.payment.message.BaseConverter
import com.calvotro.payment.model.AidBreakMode
import com.calvotro.payment.model.DataFormat
import java.security.InvalidParameterException
import kotlin.experimental.or
import kotlin.math.abs

/**
 * Contactless select request for the reader. Instances are created with [Builder]
 * and serialized with [toTlv].
 */
class CtlsSelectRequest private constructor() {
    var amount: Long = 0L // 9F02
        private set
    /**
     * Unlike amount, this has a public setter. It is written to 9F03 only for TT_WITH_CASHBACK, so
     * a value set for any other category is never sent.
     */
    var amountOther: Long = 0 // 9F03
    var transactionType: TransactionCategory = TransactionCategory.TT_PURCHASE
        private set         // 9C
    var transactionCount: Int = 0 // 5F2A
    private var slotIndex = 0          // int8 value
    private var enhancedCvv = false         // true/false
    /**
     * Builder.applyInterfaceFlags resets this to zero before OR-ing, so an empty interface array
     * gives 0x00. It is always sent as tag C7 inside the E4 container.
     */
    private var aidFlags: Byte =
        0   // OR of the codes of the requested interfaces
    private var extraTlv: Tlv? = null
    /**
     * This default lasts only until build runs, which always overwrites it or throws.
     */
    private var aidBreakMode: CtlsAppSelectionBreakMode? = CtlsAppSelectionBreakMode.ON_MULTIPLE_AIDS
    private var fastPath = false
    var bypassDisplay: Boolean = false
    var resetFlag: Boolean = false
    private var disableLed = false
    private var readerMode: DataFormat? = null
    private var contactlessFlag = false
    private var partialAuth = false
    private var customData: ByteArray? = null
    private var track1: ByteArray? = null
    private var track2: ByteArray? = null
    /** Kept for the flow: the payment platform report, the card-type rule's online request, global BIN processing. */
    var platformReportEnabled = false
        private set
    var forceOnline = false
        private set
    var gbfBinEnabled = false
        private set

    /**
     * Returns this for chaining. It can be called after build because it changes the built request
     * directly. A null mode leaves out DFCC09.
     */
    fun setReaderMode(readerMode: DataFormat?): CtlsSelectRequest {
        this.readerMode = readerMode
        return this
    }

    /**
     * Creates a TLV data structure from the data elements contained within the object
     */
    fun toTlv(): Tlv {
        // Children are appended in a fixed order: the amount, the optional other amount and DF7F,
        // then 9C, 5F2A, 5F36, the optional tracks, the E4 container, the DFCC-range flags and,
        // last, the optional custom data.
        val tlv = Tlv.newComposite()
        tlv.addChild(
            Tlv(
                0x9f02,
                BaseConverter.toBytes(amount, 10, 6)
            )
        ) // EMV_TAG_ACP_AMOUNT

        // Cashback is the only category that carries a second amount. Without a setAmount call,
        // 9F03 encodes zero.
        if (transactionType == TransactionCategory.TT_WITH_CASHBACK) {
            tlv.addChild(
                Tlv(
                    0x9f03,
                    BaseConverter.toBytes(amountOther, 10, 6)
                )
            ) // EMV_TAG_ACP_AMOUNT_OTHER
        }
        // tag DF7F
        if (enhancedCvv) {
            tlv.addChild(
                Tlv(
                    0xdf7f,
                    BaseConverter.toBytes(1, 10, 1)
                )
            ) // enhanced CVV support
        }
        tlv.addChild(Tlv(0x9c, byteArrayOf(transactionType.code)))
        tlv.addChild(Tlv(0x5f2a, BaseConverter.toBytes(transactionCount.toLong(), 10, 2)))
        tlv.addChild(Tlv(0x5f36, BaseConverter.toBytes(slotIndex.toLong(), 10, 1)))
        // Set values for all present optional fields
        if (track1 != null) {
            tlv.addChild(Tlv(0x9f41, track1!!))
        }
        if (track2 != null) {
            tlv.addChild(Tlv(0x9f21, track2!!))
        }
        // The optional extra TLV goes in first, then C7, so C7 is always present even with no
        // extra data.
        val container = Tlv(0xe4)
        if (extraTlv != null) {
            container.addChild(extraTlv)
        }
        container.addChild(Tlv(0xc7, byteArrayOf(aidFlags)))
        tlv.addChild(container)
        // Fast path and reset are emitted only when true. The display, LED, contactless and
        // partial authorization flags are always sent as 0x00 or 0x01.
        if (fastPath) {
            tlv.addChild(Tlv(14666809, byteArrayOf(0x01))) // fast path  DFCC39
        }
        // After build this is never null, so every built request carries DFCC40.
        if (aidBreakMode != null) {
            tlv.addChild(Tlv(14666816, byteArrayOf(aidBreakMode!!.value))) // AID break mode  DFCC40
        }
        tlv.addChild(
            Tlv(
                14666839,
                byteArrayOf(if (bypassDisplay) 0x01 else 0x00)
            )
        ) // Bypass display & prompt flag  DFCC57
        if (resetFlag) {
            tlv.addChild(Tlv(14666849, byteArrayOf(0x01))) // reset flag  DFCC61
        }
        tlv.addChild(
            Tlv(
                14666846,
                byteArrayOf(if (disableLed) 0x01 else 0x00.toByte())
            )
        ) // disableLed   DFCC5E
        if (readerMode != null) {
            tlv.addChild(
                Tlv(
                    14666761,
                    byteArrayOf(readerMode!!.code)
                )
            ) // reader output format  DFCC09
        }
        tlv.addChild(
            Tlv(
                14666815,
                byteArrayOf(if (contactlessFlag) 0x01 else 0x00.toByte())
            )
        ) // contactlessFlag  DFCC3F
        tlv.addChild(
            Tlv(
                14666853,
                byteArrayOf(if (partialAuth) 0x01 else 0x00.toByte())
            )
        )      // partialAuth  DFCC65
        // Passed through exactly as given, with no check on length or content.
        if (customData != null) {
            tlv.addChild(Tlv(14666854, customData!!))
        }
        return tlv
    }

    /**
     * Writes settings straight onto one request instance. breakMode is kept separately and is
     * translated only when build is read.
     */
    class Builder {
        private val request: CtlsSelectRequest
        private var breakMode: AidBreakMode = AidBreakMode.BREAK_ON_MULTIPLE_AIDS

        constructor(
            amount: Long,
            transactionType: TransactionCategory,
            interfaces: Array<InterfaceType>
        ) {
            request = CtlsSelectRequest()
            // abs keeps the stored amount non-negative except for Long.MIN_VALUE, whose absolute
            // value overflows and stays negative.
            request.amount = abs(amount) // Absolute value
            request.transactionType = transactionType
            applyInterfaceFlags(interfaces)
        }

        /**
         * This writes amountOther (9F03), not amount, again as an absolute value. It only reaches
         * the reader for cashback transactions.
         */
        fun setAmount(amount: Long): Builder {
            request.amountOther = abs(amount) // Absolute value
            return this
        }

        fun setTransactionCount(count: Int): Builder {
            request.transactionCount = count
            return this
        }

        fun setSlotIndex(slotIndex: Int): Builder {
            request.slotIndex = slotIndex
            return this
        }

        fun setEnhancedCvv(enhancedCvv: Boolean): Builder {
            request.enhancedCvv = enhancedCvv
            return this
        }


        /**
         * Example: interface codes 0x01 and 0x04 combine to 0x05. A duplicate in the array leaves
         * the mask unchanged.
         */
        private fun applyInterfaceFlags(interfaces: Array<InterfaceType>) {
            request.aidFlags = 0x00
            for (type in interfaces) {
                request.aidFlags = (request.aidFlags or type.code)
            }
        }

        /**
         * @param breakMode Override the default AID break mode for this transaction (BREAK_ON_MULTIPLE_AIDS)
         */
        fun setBreakMode(breakMode: AidBreakMode): Builder {
            // For TT_CASH, build ignores this and forces ALWAYS_BREAK.
            this.breakMode = breakMode
            return this
        }

        /**
         * Sets the flag that directs the reader to use fast path when handling the AID list
         * @param fastPath whether to attempt fast path processing
         * @return the Builder
         */
        fun setResetFlag(resetFlag: Boolean): Builder {
            request.resetFlag = resetFlag
            return this
        }

        fun platformReportEnabled(enabled: Boolean): Builder {
            request.platformReportEnabled = enabled
            return this
        }

        fun forceOnline(forceOnline: Boolean): Builder {
            request.forceOnline = forceOnline
            return this
        }

        fun gbfBinEnabled(enabled: Boolean): Builder {
            request.gbfBinEnabled = enabled
            return this
        }

        fun setFastPath(fastPath: Boolean): Builder {
            request.fastPath = fastPath
            return this
        }

        fun setDisableLed(disableLed: Boolean): Builder {
            request.disableLed = disableLed
            return this
        }

        fun setContactlessFlag(contactlessFlag: Boolean): Builder {
            request.contactlessFlag = contactlessFlag
            return this
        }

        fun setPartialAuth(partialAuth: Boolean): Builder {
            request.partialAuth = partialAuth
            return this
        }

        fun setCustomData(data: ByteArray?): Builder {
            request.customData = data
            return this
        }

        /**
         * Builds a CtlsSelectRequest from the current parameters. A negative amount on a
         * non-refund transaction throws an IllegalArgumentException; an unknown break mode
         * throws an InvalidParameterException.
         * @return the new CtlsSelectRequest
         */
        val build: CtlsSelectRequest
            get() {
                // Both amounts pass through abs in the builder. A negative value here therefore
                // comes from abs(Long.MIN_VALUE) or from amountOther being set directly on a
                // returned request. Refunds skip both checks.
                require(!(request.transactionType != TransactionCategory.TT_REFUND && request.amount < 0)) { "Amount cannot be negative" }
                require(!(request.transactionType != TransactionCategory.TT_REFUND && request.amountOther < 0)) { "Amount Other cannot be negative" }
                if (request.transactionType == TransactionCategory.TT_CASH) {
                    breakMode = AidBreakMode.ALWAYS_BREAK
                }
                // Maps the builder enum one-to-one onto the reader enum. Any other AidBreakMode
                // constant throws InvalidParameterException.
                if (breakMode == AidBreakMode.ALWAYS_BREAK) {
                    request.aidBreakMode =
                        CtlsAppSelectionBreakMode.ALWAYS
                } else if (breakMode == AidBreakMode.NEVER_BREAK) {
                    request.aidBreakMode =
                        CtlsAppSelectionBreakMode.NEVER
                } else if (breakMode == AidBreakMode.BREAK_ON_MULTIPLE_AIDS) {
                    request.aidBreakMode =
                        CtlsAppSelectionBreakMode.ON_MULTIPLE_AIDS
                } else {
                    throw InvalidParameterException("Invalid contactless select AID break mode")
                }
                // Each read of build checks again and returns the same request object. Builder
                // calls made after build therefore also change requests already returned.
                return request
            }
    }
}
