/*
 * Fetches a merchant's data by wrapping the id in a MerchantRequest, posting it through
 * MerchantApi and returning the API response unchanged.
 */
package com.calvotro.payment.data.remote

import com.calvotro.payment.data.network.api.MerchantApi
import com.calvotro.payment.data.network.model.CloverResponse
import com.calvotro.payment.data.network.model.MerchantRequest
import javax.inject.Inject

class MerchantRemoteSource @Inject constructor(
    private val merchantApi: MerchantApi) {

    suspend fun fetchMerchant(merchantId: String): CloverResponse {
        return merchantApi.postMerchant(MerchantRequest(merchantId))
    }
}
