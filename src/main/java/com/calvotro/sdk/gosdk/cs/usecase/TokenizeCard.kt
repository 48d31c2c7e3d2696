/*
 * Converts the card request to a tokenize request, sends it through CardSecureService and returns
 * only the token; errors propagate from execute but become failures via getResult.
 */
package com.calvotro.sdk.gosdk.cs.usecase

import com.calvotro.sdk.gosdk.cs.net.CardSecureService
import com.calvotro.sdk.gosdk.cs.toTokenizeRequest
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import javax.inject.Inject

class TokenizeCard @Inject constructor(
    private val csService: CardSecureService,
) : Interactor<PaymentCardRequest, String>() {

    override suspend fun doWork(params: PaymentCardRequest): String {
        val request = params.toTokenizeRequest()
        return csService.tokenizeCard(request).token
    }
}
