/*
 * An OkHttp interceptor that adds a Basic Authorization header to each request unless skipAuth is
 * set, then logs the method, path and response status. The header is encoded once, when the
 * interceptor is built, and reused for every request.
 */
package com.braterix.mpos.server

import com.braterix.mpos.utils.LogConfig
import com.braterix.mpos.utils.LogLevel

import java.io.IOException

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class BasicAuthInterceptor(user: String, password: String, val skipAuth: Boolean) : Interceptor {
    /**
     * OkHttp's Credentials.basic Base64-encodes user:password after the Basic prefix.
     */
    val authHeader: String = Credentials.basic(user, password)

    init {
        val logger = LogConfig.helper
        logger.log(
            "Initializing Basic Auth interceptor",
            "server",
            attributes = mapOf("skip_auth" to skipAuth)
        )
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // With skipAuth, the request goes on unchanged and its response is not logged.
        if (skipAuth) {
            val logger = LogConfig.helper
            logger.log(
                "Skipping authentication for request",
                "server"
            )
            return chain.proceed(chain.request())
        }
        val original = chain.request()
        val logger = LogConfig.helper
        logger.log(
            "Adding authentication to request",
            "server",
            attributes = mapOf(
                "method" to original.method,
                "url_path" to original.url.encodedPath
            )
        )
        // header() replaces any Authorization header already on the request instead of adding a
        // second one.
        val request = original.newBuilder()
            .header("Authorization", authHeader)
            .build()
        try {
            val response = chain.proceed(request)
            logger.log(
                "Received API response",
                "server",
                attributes = mapOf(
                    "status_code" to response.code,
                    "successful" to response.isSuccessful,
                    "url_path" to original.url.encodedPath
                )
            )
            return response
        } catch (e: IOException) {
            logger.log(
                LogLevel.ERROR,
                "API request failed",
                "server",
                e,
                mapOf(
                    "method" to original.method,
                    "url_path" to original.url.encodedPath
                )
            )
            throw e
        }
    }
}
