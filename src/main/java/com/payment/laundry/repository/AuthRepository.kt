/*
 * Wraps the injected ApiService instances in suspend calls for login, registration, password and
 * Braterix merchant requests. The login, registration and password methods pack their arguments
 * into request-body objects and send them through the default service. The two Braterix methods
 * use the same isLiveUser flag to pick both a credential string and a service. They then build a
 * Basic authorization header and return the raw Retrofit response.
 */
package com.payment.laundry.repository

import android.util.Base64
import com.google.gson.JsonObject
import com.payment.laundry.models.LoginItem
import com.payment.laundry.network.ApiResponse
import com.payment.laundry.network.ApiService
import com.payment.laundry.network.requestBody.LoginBodyItem
import com.payment.laundry.network.requestBody.RegistrationBodyItem
import com.payment.laundry.network.requestBody.ResetPasswordBodyItem
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class AuthRepository @Inject constructor(
    private val apiService: ApiService,
    @Named("api_service_braterix_sandbox") private val braterixSandboxApiService: ApiService,
    @Named("api_service_braterix_live") private val braterixLiveApiService: ApiService
) {

    /**
     * Passes the fixed string "login" ahead of the body; null email or password values are put
     * into the body unchanged.
     */
    suspend fun userLogin(email: String?, password: String?): ApiResponse<LoginItem> =
        apiService.userLogin(
            "login",
            LoginBodyItem(
                email,
                password
            )
        )

    suspend fun userRegistration(
        firstName: String?,
        lastName: String?,
        email: String?,
        password: String?
    ): ApiResponse<LoginItem> =
        apiService.userRegistration(
            RegistrationBodyItem(
                firstName,
                lastName,
                email,
                password
            )
        )

    /**
     * Only email is set here; verifyCode and newPassword keep their null defaults.
     */
    suspend fun forgotPassword(email: String?): ApiResponse<Any> =
        apiService.forgotPassword(ResetPasswordBodyItem(email = email))

    suspend fun resetPassword(email: String?, verifyCode: String?, newPassword: String?): ApiResponse<Any> =
        apiService.resetPassword(
            ResetPasswordBodyItem(
                email,
                verifyCode,
                newPassword
            )
        )

    suspend fun getBraterixMerchantDetails(merchantId: String, isLiveUser: Boolean): Response<JsonObject> {
        // The flag chooses both this credential pair and the service below, so in this method live
        // credentials go only to the live service and sandbox credentials only to the sandbox
        // service.
        val rawCredentials = if (isLiveUser) {
            "BRATERIX_LIVE_USERNAME:BRATERIX_LIVE_PASSWORD"
        } else {
            "BRATERIX_SANDBOX_USERNAME:BRATERIX_SANDBOX_PASSWORD"
        }

        // NO_WRAP keeps the encoded text on one line, which a header value needs; for example
        // "a:b" encodes to "YTpi", giving the header "Basic YTpi".
        val encodedAuth = Base64.encodeToString(rawCredentials.toByteArray(), Base64.NO_WRAP)
        val authorization = "Basic $encodedAuth"

        return if (isLiveUser) {
            // Live Braterix API service
            braterixLiveApiService.getBraterixMerchant(authorization, merchantId)
        } else {
            // Braterix sandbox service
            braterixSandboxApiService.getBraterixMerchant(authorization, merchantId)
        }
    }

    /**
     * Builds the credentials and header and chooses the service the same way as
     * getBraterixMerchantDetails, but calls the devices endpoint.
     */
    suspend fun getBraterixDevices(merchantId: String, isLiveUser: Boolean): Response<JsonObject> {
        val rawCredentials = if (isLiveUser) {
            "BRATERIX_LIVE_USERNAME:BRATERIX_LIVE_PASSWORD"
        } else {
            "BRATERIX_SANDBOX_USERNAME:BRATERIX_SANDBOX_PASSWORD"
        }

        val encodedAuth = Base64.encodeToString(rawCredentials.toByteArray(), Base64.NO_WRAP)
        val authorization = "Basic $encodedAuth"

        return if (isLiveUser) {
            braterixLiveApiService.getBraterixDevices(authorization, merchantId)
        } else {
            braterixSandboxApiService.getBraterixDevices(authorization, merchantId)
        }
    }

}
