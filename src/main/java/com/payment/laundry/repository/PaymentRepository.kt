/*
 * Sends a payment authorisation through the ApiService named api_service_payment. The caller
 * supplies the endpoint URL, the body and the username and password, and the Basic header is
 * rebuilt from them on every call.
 */
package com.payment.laundry.repository

import android.util.Base64
import com.payment.laundry.models.AuthorisePaymentResponse
import com.payment.laundry.network.ApiService
import com.payment.laundry.network.requestBody.AuthorisePaymentBody
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class PaymentRepository @Inject constructor(
    @Named("api_service_payment") private val apiService: ApiService
) {
    suspend fun authorisePayment(authorisePaymentUrl: String,
                                 authorisePaymentBody: AuthorisePaymentBody,
                                 username: String,
                                 password: String
    ) : Response<AuthorisePaymentResponse> {
        // The colon-joined pair is UTF-8 encoded and then Base64 encoded without line breaks, so
        // username "a" and password "b" give "Basic YTpi".
        val credentials = "$username:$password"

        val authHeader = "Basic " + Base64.encodeToString(
            credentials.toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP
        )
        return apiService.authorisePayment(authHeader,authorisePaymentBody,authorisePaymentUrl)
    }
}
