/*
 * Sends transactions, refunds and logs through Retrofit interfaces created from a new ApiClient on
 * each call. postTransaction chooses the endpoint from the transaction type. The companion holds
 * the single shared instance and the refund and log calls.
 */
package com.braterix.mpos.server

import com.braterix.mpos.models.EnvEnum
import com.braterix.mpos.models.LogsResponse
import com.braterix.mpos.models.RefundData
import com.braterix.mpos.models.RefundResponse
import com.braterix.mpos.models.TransactionData
import com.braterix.mpos.models.TransactionResponse
import com.braterix.mpos.models.TransactionType
import com.braterix.mpos.utils.LogConfig

/**
 * Calls of the Braterix API: card reader transactions and logs go to the card-present host,
 * reversals to the public API host.
 */
class ServerApi private constructor() {

    /**
     * Sales and card refunds are posted as transfers, authorizations as authorizations.
     */
    internal suspend fun postTransaction(
        transactionData: TransactionData,
        env: EnvEnum,
        userId: String,
        password: String
    ): TransactionResponse? {
        // A new client is built from the environment and credentials on every call.
        val api = ApiClient(env, userId, password).retrofit.create(CardReaderApi::class.java)
        LogConfig.helper.logDebug("Posting card reader transaction", "server", mapOf("transaction_type" to transactionData.transactionType))
        return when (transactionData.transactionType) {
            // REFUND goes to the same submitTransaction call as SALE.
            TransactionType.SALE, TransactionType.REFUND -> api.submitTransaction(transactionData)
            TransactionType.AUTHORIZATION -> api.authorize(transactionData)
        }
    }

    companion object {
        val instance = ServerApi()

        /**
         * Unlike the other calls, this one builds its client with the five-argument ApiClient
         * constructor and passes the transaction id together with the refund body.
         */
        suspend fun sendRefund(
            refundData: RefundData,
            transactionId: String,
            env: EnvEnum,
            userId: String,
            password: String
        ): RefundResponse =
            ApiClient(env, false, userId, password, true).retrofit.create(CardReaderApi::class.java)
                .refund(refundData, transactionId)

        suspend fun sendLogs(logs: String, env: EnvEnum, userId: String, password: String): LogsResponse =
            ApiClient(env, userId, password).retrofit.create(CardReaderApi::class.java).sendLogs(logs)
    }
}
