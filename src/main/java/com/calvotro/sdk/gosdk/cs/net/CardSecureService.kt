/*
 * Retrofit API that posts a tokenize request to the card tokenization endpoint and suspends until
 * the parsed response returns.
 */
package com.calvotro.sdk.gosdk.cs.net

import com.calvotro.sdk.gosdk.cs.model.TokenizeRequest
import com.calvotro.sdk.gosdk.cs.model.TokenizeResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface CardSecureService {

    @POST("cardsecure/api/v1/ccn/tokenize")
    suspend fun tokenizeCard(@Body tokenizeRequest: TokenizeRequest): TokenizeResponse

}
