/*
 * Declares the suspending Retrofit calls the app makes. Account calls return the parsed
 * ApiResponse envelope directly. Push, payment and merchant calls return Response, so the caller
 * can read the HTTP status and the error body. Relative paths resolve against the Retrofit's base
 * URL. authorisePayment instead takes a full URL at call time, and the payment and merchant calls
 * take an Authorization header on each call.
 */
package com.payment.laundry.network

import com.google.gson.JsonObject
import com.payment.laundry.models.AuthorisePaymentResponse
import com.payment.laundry.models.BaseResponse
import com.payment.laundry.models.DevicePushTokenRequest
import com.payment.laundry.models.LoginItem
import com.payment.laundry.models.SendPushToAddDevice
import com.payment.laundry.network.requestBody.AuthorisePaymentBody
import com.payment.laundry.network.requestBody.LoginBodyItem
import com.payment.laundry.network.requestBody.RegistrationBodyItem
import com.payment.laundry.network.requestBody.ResetPasswordBodyItem
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * One interface for every server the app calls; NetworkModule binds it to each base URL: the
 * laundry backend, the card authorisation endpoint and the Braterix sandbox and live APIs.
 */
interface ApiService {

    @POST("{path}")
    suspend fun userLogin(@Path("path") path: String, @Body body: LoginBodyItem): ApiResponse<LoginItem>

    @POST("registration")
    suspend fun userRegistration(@Body body: RegistrationBodyItem): ApiResponse<LoginItem>

    // Only the email of the body is sent; the backend mails the verification code.
    @POST("forgot_password")
    suspend fun forgotPassword(@Body body: ResetPasswordBodyItem): ApiResponse<Any>

    /**
     * Without a Response wrapper, a non-2xx reply makes the call throw HttpException instead of
     * returning.
     */
    @POST("reset_password")
    suspend fun resetPassword(@Body body: ResetPasswordBodyItem): ApiResponse<Any>

    @POST("update_push_token")
    suspend fun updatePushToken(@Body body: DevicePushTokenRequest): Response<BaseResponse>

    @POST("send_push_to_all_device")
    suspend fun sendPushToAllDevice(@Body body: SendPushToAddDevice): Response<SendPushToAddDevice>

    @POST
    suspend fun authorisePayment(
        @Header("Authorization") authorization: String,
        @Body body: AuthorisePaymentBody,
        @Url url: String
    ): Response<AuthorisePaymentResponse>

    /**
     * merchantId fills the path segment. The reply is an untyped JsonObject that the caller reads
     * field by field.
     */
    @GET("merchants/{merchantId}")
    suspend fun getBraterixMerchant(
        @Header("Authorization") authorization: String,
        @Path("merchantId") merchantId: String
    ): Response<JsonObject>

    @GET("merchants/{merchantId}/devices")
    suspend fun getBraterixDevices(
        @Header("Authorization") authorization: String,
        @Path("merchantId") merchantId: String
    ): Response<JsonObject>
}
