/*
 * Keeps the EMV elements of one card read as nullable mutable properties, with read-only aliases
 * that return the same values under other names. The aliases have no storage of their own, so
 * setting a base property changes its alias at once. reset() returns every stored element to its
 * declared default by copying field values from a newly built instance. Nothing in the class
 * checks that the values are well-formed hex.
 */
package com.calvotro.payment.model

/**
 * The EMV data elements of one card read, each kept as the hex text of its tag's value (CVM
 * results as bytes), as the transaction builder fills them from the kernel's TLV. The `icc*`,
 * `debug*` and `terminalID` names are the same values under the names of the transaction record
 * they are copied into.
 */
class EmvPaymentData {
    /**
     * Holds the whole TLV text instead of one tag's value, so it has no tag number beside it.
     */
    var rawTlv: String? = null
    /**
     * Each trailing number is the EMV tag, in hex, whose value the property holds.
     */
    var track2EquivalentData: String? = null          // 57
    var applicationExpiryDate: String? = null         // 5F24
    var applicationEffectiveDate: String? = null      // 5F25
    var transactionCurrencyCode: String? = null       // 5F2A
    var panSequenceNumber: String? = null             // 5F34
    var issuerCountryCode: String? = null             // 5F28
    var transactionCurrencyExponent: String? = null   // 5F36
    var applicationLabel: String? = null              // 50
    var amountAuthorizedBinary: String? = null        // 81
    var dedicatedFileName: String? = null             // 84
    var applicationInterchangeProfile: String? = null // 82
    var authorisationResponseCode: String? = null     // 8A
    var terminalVerificationResults: String? = null   // 95
    var transactionDate: String? = null               // 9A
    var transactionStatusInformation: String? = null  // 9B
    var transactionType: String? = null               // 9C
    var amountAuthorized: String? = null              // 9F02
    var amountOther: String? = null                   // 9F03
    var aid: String? = null                           // 9F06
    var applicationUsageControl: String? = null       // 9F07
    var applicationVersionNumber: String? = null      // 9F09
    var iacDefault: String? = null                    // 9F0D
    var iacDenial: String? = null                     // 9F0E
    var iacOnline: String? = null                     // 9F0F
    var issuerApplicationData: String? = null         // 9F10
    var issuerCodeTableIndex: String? = null          // 9F11
    var applicationPreferredName: String? = null      // 9F12
    var merchantCategoryCode: String? = null          // 9F15
    var merchantIdentifier: String? = null            // 9F16
    var terminalCountryCode: String? = null           // 9F1A
    var terminalIdentification: String? = null        // 9F1C
    var interfaceDeviceSerialNumber: String? = null   // 9F1E
    var transactionTime: String? = null               // 9F21
    var applicationCryptogram: String? = null         // 9F26
    var cryptogramInformationData: String? = null     // 9F27
    var terminalCapabilities: String? = null          // 9F33
    /**
     * Unlike the other elements, this is a byte array. reset() only swaps the reference back to
     * null, so any caller that kept the old array still sees its bytes.
     */
    var cvmResults: ByteArray? = null                 // 9F34
    var terminalType: String? = null                  // 9F35
    var applicationTransactionCounter: String? = null // 9F36
    var unpredictableNumber: String? = null           // 9F37
    var posEntryMode: String? = null                  // 9F39
    var additionalTerminalCapabilities: String? = null // 9F40
    var transactionSequenceCounter: String? = null    // 9F41
    var merchantNameAndLocation: String? = null       // 9F4E
    /**
     * From here on the properties carry no tag number.
     */
    var availableOfflineSpendingAmount: String? = null
    var formFactorIndicator: String? = null
    var iccContainer: String? = null
    var iccTransactionCategoryCode: String? = null
    var maskedManualPan: String? = null
    var debugAmountOtherBinary: String? = null
    var schemeThirdPartyData: String? = null

    /**
     * The aliases are computed getters with no backing field. They never appear among the declared
     * fields that reset() walks, and they need no clearing because they read the base properties.
     */
    val iccAdditionalTerminalCapabilities get() = additionalTerminalCapabilities
    val iccAmountAuthorized get() = amountAuthorized
    val iccAmountOther get() = amountOther
    val iccApplicationCryptogram get() = applicationCryptogram
    val iccApplicationEffectiveDate get() = applicationEffectiveDate
    val iccApplicationExpirationDate get() = applicationExpiryDate
    /**
     * The terminal-side AID is tag 9F06 (aid), while the card-side one below is tag 84
     * (dedicatedFileName); the two can differ after application selection.
     */
    val iccApplicationIdentifierTerminal get() = aid
    val iccApplicationIdentifierCard get() = dedicatedFileName
    val iccApplicationInterchangeProfile get() = applicationInterchangeProfile
    val iccApplicationLabel get() = applicationLabel
    val iccApplicationPanSequenceNumber get() = panSequenceNumber
    val iccTransactionSequenceCounter get() = transactionSequenceCounter
    val iccApplicationTransactionCounter get() = applicationTransactionCounter
    val iccApplicationUsageControl get() = applicationUsageControl
    val iccApplicationVersionNumber get() = applicationVersionNumber
    val iccIssuerApplicationPreferredName get() = applicationPreferredName
    val iccIssuerCodeTableIndex get() = issuerCodeTableIndex
    val iccCryptogramInformationData get() = cryptogramInformationData
    val iccInterfaceDeviceSerialNumber get() = interfaceDeviceSerialNumber
    val iccIssuerApplicationData get() = issuerApplicationData
    val iccPosEntryModeCode get() = posEntryMode
    val iccTerminalCapabilities get() = terminalCapabilities
    val iccTerminalCountryCode get() = terminalCountryCode
    val iccTerminalType get() = terminalType
    val iccTransactionCurrencyCode get() = transactionCurrencyCode
    val iccTransactionCurrencyExponent get() = transactionCurrencyExponent
    val iccTransactionTime get() = transactionTime
    val iccTransactionType get() = transactionType
    val iccTsi get() = transactionStatusInformation
    val iccTvr get() = terminalVerificationResults
    val iccUnpredictableNumber get() = unpredictableNumber
    val iccIssuerActionCodeDefault get() = iacDefault
    val iccIssuerActionCodeDenial get() = iacDenial
    val iccIssuerActionCodeOnline get() = iacOnline
    /**
     * Returns tag 9F1C, the terminal identification.
     */
    val terminalID get() = terminalIdentification
    val debugMerchantName get() = merchantNameAndLocation
    val debugMerchantIdentifier get() = merchantIdentifier
    val debugAmountAuthorizedBinary get() = amountAuthorizedBinary
    val debugAuthorisationResponseCode get() = authorisationResponseCode
    val debugTrack2EquivalentData get() = track2EquivalentData

    /** Clears every element, raw TLV included. */
    fun reset() {
        // Defaults come from a fresh instance, so a property added later with a non-null
        // initializer is reset to that initializer without any change here.
        val fresh = EmvPaymentData()
        // Only this class's own fields are listed, which are the backing fields of the var
        // properties.
        for (field in EmvPaymentData::class.java.declaredFields) {
            // Static fields belong to the class rather than the instance, so they are left alone.
            if (java.lang.reflect.Modifier.isStatic(field.modifiers)) continue
            // Kotlin backing fields are private, so reflective access has to be opened before get
            // and set.
            field.isAccessible = true
            // Copies the default reference, which is null for every field declared here.
            field.set(this, field.get(fresh))
        }
    }
}
