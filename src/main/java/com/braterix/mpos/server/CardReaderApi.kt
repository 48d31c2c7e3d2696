/*
 * Retrofit endpoints for card-reader transfers, authorizations, reversals and log upload. Each one
 * is a suspend POST resolved against ApiClient's base URL, with bodies serialized by its Gson
 * converter.
 */
package com.braterix.mpos.server

import com.braterix.mpos.models.LogsResponse
import com.braterix.mpos.models.RefundData
import com.braterix.mpos.models.RefundResponse
import com.braterix.mpos.models.TransactionData
import com.braterix.mpos.models.TransactionResponse

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface CardReaderApi {
    /**
     * transactionId fills the path segment, so the reversal is posted under the original transfer.
     */
    @POST("transfers/{transactionId}/reversals")
    suspend fun refund(
        @Body refundData: RefundData,
        @Path("transactionId") transactionId: String
    ): RefundResponse

    @POST("card_reader/transfers")
    suspend fun submitTransaction(@Body transactionData: TransactionData): TransactionResponse

    /**
     * The leading slash makes Retrofit resolve this from the host root, dropping any path that is
     * part of the base URL.
     */
    @POST("/log")
    suspend fun sendLogs(@Body logs: String): LogsResponse

    @POST("card_reader/authorizations")
    suspend fun authorize(@Body transactionData: TransactionData): TransactionResponse
}
