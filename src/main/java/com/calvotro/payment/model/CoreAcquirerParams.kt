package com.calvotro.payment.model

/** When an online transaction is captured financially: the acquirer parameters' online setting. */
enum class CoreOnlineTxCapture { AUTHORISATION, BATCH, COMPLETION }

/** When an offline transaction is captured financially: the acquirer parameters' offline setting. */
enum class CoreOfflineTxCapture { AUTHORISATION, BATCH, COMPLETION }

/** When a completion is exchanged with the acquirer. */
enum class CoreExchangePolicy { ON_DEMAND, IMMEDIATELY, AS_SOON_AS_POSSIBLE, AS_GROUP, CYCLIC, NONE }

/**
 * One acquirer's processing parameters from the kernel configuration: its identification, the
 * online and offline capture and completion rules, and the message items it requires.
 */
data class CoreAcquirerParams(
    val identification: String?,
    val terminalManagerId: String?,
    val version: String?,
    val onlineTxFinancialCapture: CoreOnlineTxCapture?,
    val onlineTxCompletionExchangePolicy: CoreExchangePolicy?,
    val onlineDelay: String?,
    val onlineMaxRetries: Int?,
    val completeFailedOnlineTx: Boolean?,
    val completeDeclinedOnlineTx: Boolean?,
    val offlineTxFinancialCapture: CoreOfflineTxCapture?,
    val offlineTxCompletionExchangePolicy: CoreExchangePolicy?,
    val offlineDelay: String?,
    val offlineMaxRetries: Int?,
    val completeFailedOfflineTx: Boolean?,
    val completeDeclinedOfflineTx: Boolean?,
    val messageItems: List<AcquirerParamsItem>?,
    val protectedCardData: Boolean?,
    val splitTotals: Boolean?,
    val totalsPerCurrency: Boolean?
)
