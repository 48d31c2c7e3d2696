/*
 * Declares one suspending Retrofit POST that sends a serial-only body; the leading slash makes the
 * path resolve from the host root, not the base URL's path.
 */
package com.calvotro.payment.data.network.api

import com.calvotro.payment.data.network.model.CloverResponse
import com.calvotro.payment.data.network.model.MerchantRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface MerchantApi {

    @POST("/v3/partner/ccgo/merchant")
    suspend fun postMerchant(@Body request: MerchantRequest): CloverResponse
}
