package com.payment.laundry.network

import com.payment.laundry.utils.Preferences
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks every server for JSON. Headers that a call sets itself, such as the Basic authorisation of
 * the payment and Braterix calls, are left as they are.
 */
class HeaderInterceptor @Inject constructor(private val preferences: Preferences) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("Accept") == null) {
            builder.header("Accept", "application/json")
        }
        return chain.proceed(builder.build())
    }
}
