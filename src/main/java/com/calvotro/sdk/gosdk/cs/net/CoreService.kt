/*
 * Retrofit API whose suspending GET checks backend health by parsing the status endpoint's JSON
 * reply.
 */
package com.calvotro.sdk.gosdk.cs.net

import com.calvotro.sdk.gosdk.cs.model.PingResponse

import retrofit2.http.GET
import retrofit2.http.Headers

interface CoreService {
    @GET("cgoping/v1/status")
    @Headers("Content-Type:application/json")
    suspend fun pingBackendHealth(): PingResponse
}
