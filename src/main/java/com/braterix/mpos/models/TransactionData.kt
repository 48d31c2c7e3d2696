/*
 * Holds the record of one card transaction: amounts, card read method, merchant and device
 * identifiers, optional card, failure and split data. The companion factory builds a record from
 * merchant settings and the card-read result, leaving the remaining fields at their declared
 * defaults.
 */
package com.braterix.mpos.models

/**
 * Amounts are Long values in whatever unit callers use; tip and surcharge start at zero. Fields
 * with defaults can be left out when constructing, and copy() can change single fields later.
 */
internal data class TransactionData(
    val traceId: String = "",
    val amount: Long,
    val tipAmount: Long = 0,
    val surchargeAmount: Long = 0,
    val currency: Currency = Currency.USD,
    val input: CardReadMethod,
    val serialNumber: String,
    val transactionDateTime: String,
    val transactionType: TransactionType,
    val applicationId: String?,
    val merchantId: String,
    val mid: String,
    val deviceId: String,
    val gateway: String = "BRATERIX_V1",
    val cardDetails: CardDetails? = null,
    val encryptedCardDetails: EncryptedCardDetails? = null,
    val failureDetails: FailureDetails? = null,
    val errorCode: String? = null,
    val signaturePending: Boolean? = false,
    val splitTransfers: List<SplitTransfer>? = null,
    val tags: Map<String, String>? = emptyMap(),
) {
    companion object {
        /**
         * The timestamp is Unix seconds as text; for example, 12345678 ms becomes "12345". Tags
         * default to null here, not the constructor's emptyMap().
         */
        fun build(
            merchantData: MerchantDataInternal,
            amount: Long,
            input: CardReadMethod,
            serialNumber: String,
            transactionType: TransactionType,
            encryptedCardDetails: EncryptedCardDetails?,
            splitTransfers: List<SplitTransfer>? = null,
            tags: Map<String, String>? = null
        ): TransactionData =
            TransactionData(
                amount = amount,
                currency = merchantData.currency,
                input = input,
                serialNumber = serialNumber,
                transactionDateTime = (System.currentTimeMillis() / 1000).toString(),
                transactionType = transactionType,
                applicationId = "",
                merchantId = merchantData.merchantId,
                mid = merchantData.mid,
                deviceId = merchantData.deviceId,
                gateway = merchantData.gateway,
                encryptedCardDetails = encryptedCardDetails,
                splitTransfers = splitTransfers,
                tags = tags

            )
    }
}
