/*
 * Declares the suspending Retrofit calls for secure time, kernel configuration, RKI and update
 * lookup. Each call suspends the caller's coroutine until the reply is parsed. A non-2xx status
 * surfaces as a thrown exception rather than a returned value.
 */
package com.calvotro.payment.data.network.api

import com.calvotro.core.time.TimeRequest
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.data.network.model.KernelConfigRequest
import com.calvotro.payment.data.network.model.KernelConfigResponse
import com.calvotro.payment.data.network.model.OtaResponse
import com.calvotro.payment.data.network.model.RKIRequest
import com.calvotro.payment.data.network.model.RKIResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PaymentServiceApi {
    /**
     * With no leading slash, this path is appended to the base URL's path, unlike the
     * slash-prefixed paths in this interface.
     */
    @POST("v2/internal/time")
    suspend fun postTime(
            @Body request: TimeRequest,
            @Header("X-Clover-Pay-Testing") testing: String
    ): SecureTimeApi.TimeRequestResponse

    /**
     * Retrofit leaves a null deviceType or legacy out of the query string instead of sending an
     * empty value.
     */
    @POST("/v3/partner/ccgo/kernel2config")
    suspend fun postKernelConfig(
            @Body request: KernelConfigRequest,
            @Query("deviceType") deviceType: String?,
            @Query("legacy") legacy: Boolean?
    ): KernelConfigResponse

    /**
     * The testing flag goes in a request header, while the serial goes in the query string.
     */
    @POST("/v3/partner/ccgo/lc/rki")
    suspend fun postRki(
            @Body request: RKIRequest,
            @Query("deviceSerial") deviceSerial: String,
            @Header("X-Clover-Pay-Testing") testing: String
    ): RKIResponse

    @GET("v2/internal/updates")
    suspend fun fetchOta(
            @Query("model") model: String,
            @Query("serial") serial: String?,
            @Query("buildType") buildType: String?,
            @Query("build") build: String?
    ): OtaResponse
}
