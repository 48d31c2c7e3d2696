/*
 * Parses a reader response record into outcome, interface, kernel, entry mode, error information,
 * FCI, data blocks and a list of applications. The constructor walks each direct child once and
 * picks a decoder by its tag. Unrecognized children in the DFCC and DFCD ranges go into
 * emptyRecord. After the walk it fills in what the reader did not send: the interface from the
 * entry mode, and a default END_APPLICATION outcome.
 */
package com.calvotro.emv.transaction.response

import com.calvotro.core.tlv.Tlv
import java.util.ArrayList

/**
 * Transaction result parsed from the reader's response record.
 */

class TransactionResult2(val responseRecord: Tlv) {
    var outcome = OutcomeStatus.N_A
        private set
    var status = EcIndicator.EC_NOT_PRESENT
        private set
    var interfaceType: InterfaceType = InterfaceType.N_A
        private set
    var kernelType = KernelType.N_A
        private set
    var entryMode = EntryMode2.N_A
        private set
    var errorInfo: ResultParameters? = null
        private set
    var fciData: FciData? = null
        private set
    var dataBlockA: DataBlock? = null
        private set
    var dataBlockB: DataBlock? = null
        private set
    var extraRecord: Tlv? = null
        private set
    private val applicationList = ArrayList<ApplicationTemplate>()
    val applications: List<ApplicationTemplate>
        get() = ArrayList(applicationList)
    /**
     * Collects the children with tags from DFCC00 to DFCCFF or DFCD00 to DFCDFF that no other
     * branch claims.
     */
    val emptyRecord: Tlv = Tlv.newComposite()

    init {
        if (responseRecord.childCount > 0) {
            // Single-byte fields read value[0], so an empty value for those tags throws. When a
            // tag repeats, the last occurrence wins, except E7, which appends.
            for (aRespRecord in responseRecord.children) {
                val tag = aRespRecord.tag
                if (tag == TAG_OUTCOME_STATUS) {
                    outcome = OutcomeStatus.fromCode(aRespRecord.value[0])
                } else if (tag == TAG_INTERFACE) {
                    interfaceType = InterfaceType.fromCode(aRespRecord.value[0])
                } else if (tag == TAG_EC_INDICATOR) {
                    status = EcIndicator.fromCode(aRespRecord.value[0])
                } else if (tag == TAG_KERNEL_TYPE) {
                    kernelType = KernelType.fromCode(aRespRecord.value[0])
                } else if (tag == TAG_FCI) {
                    fciData = FciData(aRespRecord.value)
                } else if (tag == TAG_ERROR_INFORMATION) {
                    errorInfo = ResultParameters(aRespRecord.value)
                } else if (tag == TAG_ENTRY_MODE) {
                    entryMode = EntryMode2.fromCode(aRespRecord.value[0])
                } else if (tag == TAG_DATA_BLOCK_A) {
                    dataBlockA = DataBlock(aRespRecord.value)
                } else if (tag == TAG_DATA_BLOCK_B) {
                    // D6 and DF16 both feed dataBlockB, so whichever appears later in the record
                    // replaces the other.
                    dataBlockB = DataBlock(aRespRecord.value)
                } else if (tag == TAG_DATALINK_BLOCK_B) {
                    dataBlockB = DataBlock(aRespRecord.value)
                } else if (tag == TAG_EXTRA_RECORD) {
                    extraRecord = aRespRecord
                } else if (tag == TAG_APPLICATION) { // Add any applications to our list of applications
                    applicationList.add(ApplicationTemplate(aRespRecord))
                } else {
                    // Masking the low byte groups three-byte tags. For example, 0xDFCC39 becomes
                    // 0xDFCC00 and is kept, while an unknown tag such as 0x9A masks to 0 and is
                    // dropped.
                    val top3: Int = tag and 0xffff00
                    if (top3 == TAG_BEGIN_EMPTY_RECORD || top3 == TAG_BEGIN_DATA_BLOCK) {
                        emptyRecord.addChild(aRespRecord)
                    }
                }
            }
        }
        // Derive the interface from the entry mode when no interface was reported
        if (interfaceType === InterfaceType.N_A && entryMode != EntryMode2.N_A) {
            // Runs only when C7 was absent or decoded to N_A. Entry modes without a mapping leave
            // the interface at N_A.
            when (entryMode) {
                EntryMode2.MANUAL -> interfaceType = InterfaceType.MANUAL
                EntryMode2.CTLSS_LEGACY, EntryMode2.CTLSS_EMV_MODE, EntryMode2.CTLSS_MAG_STRIPE -> interfaceType =
                    InterfaceType.CL_TYPE_EMV

                EntryMode2.CONTACT -> interfaceType = InterfaceType.CONTACT
                EntryMode2.MAG_STRIPE -> interfaceType = InterfaceType.MAGSTRIPE
                else -> {}
            }
        }
        // If no outcome then set it to end so it doesn't report an empty outcome
        if (outcome === OutcomeStatus.N_A && status === EcIndicator.EC_NOT_PRESENT) {
            // This also applies when D0 held 0x00 or an unknown code, since fromCode decodes those
            // to N_A. A reported EC indicator prevents this default.
            outcome = OutcomeStatus.END_APPLICATION
        }
    }

    fun hasErrorInfo(): Boolean {
        return errorInfo != null
    }

    fun hasFciData(): Boolean {
        return fciData != null
    }

    companion object {
        private const val TAG_OUTCOME_STATUS = 0xd0
        private const val TAG_INTERFACE = 0xc7
        private const val TAG_EC_INDICATOR = 0xd2
        private const val TAG_KERNEL_TYPE = 0xd7
        private const val TAG_FCI = 0xd3
        private const val TAG_ERROR_INFORMATION = 0xd4
        private const val TAG_ENTRY_MODE = 0x9f39
        private const val TAG_DATA_BLOCK_A = 0xd5
        private const val TAG_DATA_BLOCK_B = 0xd6
        private const val TAG_DATALINK_BLOCK_B = 0xdf16
        private const val TAG_EXTRA_RECORD = 0xe1
        private const val TAG_APPLICATION = 0xe7
        private const val TAG_BEGIN_DATA_BLOCK = 0xdfcd00
        private const val TAG_BEGIN_EMPTY_RECORD = 0xdfcc00
    }
}
