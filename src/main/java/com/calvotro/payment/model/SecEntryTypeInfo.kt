/*
 * Data class describing one secure entry. Its full constructor is private, so outside code
 * constructs it through the five-argument constructor below.
 */
package com.calvotro.payment.model

data class SecEntryTypeInfo private constructor(
    val secEntryType: SecEntryType,
    val scanChipRemoval: Boolean,
    val allowBypass: Boolean,
    val dukptSerial: String?,
    var aidScreen: Boolean,
    val appLabel: String?,
    val terminalParams: Map<String, String>,
    val transactionType: TransactionType2?,
    val allowBinRangeChecks: Boolean
) {
    /**
     * This constructor leaves dukptSerial and transactionType null and sets aidScreen and
     * allowBinRangeChecks to false. Because aidScreen is a var, it can be switched on later.
     */
    constructor(
        secEntryType: SecEntryType,
        scanChipRemoval: Boolean,
        allowBypass: Boolean,
        appLabel: String?,
        terminalParams: Map<String, String>,
    ) : this(secEntryType, scanChipRemoval, allowBypass, null, false, appLabel, terminalParams, null, false)

}
