/*
 * OkHttp interceptor that stamps every outgoing request with connection, device, OS and
 * SDK-version headers plus the stored device id before forwarding it. Pay URLs also get the saved
 * auth server value, and POST and PUT requests also get a random nonce and a millisecond
 * timestamp. A 429 reply is closed and the request is sent once more. Network failures are
 * rethrown as new exceptions carrying localized messages from NetworkErrorStrings.
 */
package com.calvotro.sdk.gosdk.cs.net

import android.os.Build

import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil

import java.io.IOException
import java.net.UnknownHostException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.math.abs

import okhttp3.Interceptor
import okhttp3.Response

import timber.log.Timber

/**
 * Header Interceptor class extends the okhttp Interceptor class
 * It adds the required headers to each request before the request is
 * sent.
 */
@Singleton
class HeaderInterceptor @Inject constructor(val networkErrorStrings: NetworkErrorStrings,private val preferenceUtil: CSPreferenceUtil) : Interceptor {

    private val sdkVersion = "1.1.2"
    private val osType = "Android"
    /**
     * Device facts are read once when the instance is built and reused for every request.
     */
    private val osVersion = Build.VERSION.SDK_INT
    private val deviceMfg = Build.MANUFACTURER

    companion object {
        private const val CLOSE = "close"
        private const val SHA_1_PRNG = "SHA1PRNG"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val request = chain.request()
            val httpUrl = request.url

            val requestBuilder = request.newBuilder()
                .addHeader("Connection", CLOSE)
                .addHeader("X-Clover-Device-Model", Build.MODEL)
                .addHeader("X-Clover-SDK-Version", sdkVersion)
                .addHeader("X-Clover-OS-Type", osType)
                .addHeader("X-Clover-OS-Version", osVersion.toString())
                .addHeader("X-Clover-Device-Manufacturer", deviceMfg)
                .addHeader("X-Clover-Device-Id" ,preferenceUtil.getDeviceId())

            // This is a plain substring test on the whole URL, so a match anywhere in the path or
            // query qualifies; nothing is added when the preference is absent.
            if (httpUrl.toUri().toString().contains("auth/v1/pay"))
                preferenceUtil.getStringValue("PREF_AUTH_SERVER_URL")?.let { requestBuilder.addHeader("X-Clover-Auth-Server",it) }

            // Nonce and timestamp headers for POST and PUT requests
            if (chain.request().method.equals("POST", ignoreCase = true) ||
                chain.request().method.equals("PUT", ignoreCase = true)
            ) {
                var rand: Long

                // Prevent java.lang.Math#abs erroring when Long.MIN_VALUE is supplied.
                do {
                    // A new SHA1PRNG instance is obtained for each draw; if the algorithm is
                    // unavailable, the NoSuchAlgorithmException is mapped to SecurityException
                    // below.
                    rand = SecureRandom
                        .getInstance(SHA_1_PRNG).nextLong()
                } while (rand == Long.MIN_VALUE)

                // abs folds the sign, so draws of 42 and -42 both give the nonce "42".
                val nonce = abs(rand).toString()
                val timestamp = System.currentTimeMillis().toString()
                requestBuilder.addHeader("nonce", nonce).addHeader("timestamp", timestamp)
            }
            val response = chain.proceed(requestBuilder.build())
            return when (response.code) {
                429 -> {
                    // Too many requests to the server, retry
                    Timber.i("Server returned 429, retrying")
                    // OkHttp expects the earlier response to be closed before the chain proceeds
                    // again; there is only one retry, and its result is returned even if it is
                    // another 429.
                    response.close()
                    chain.proceed(requestBuilder.build())
                }
                else -> response
            }
        } catch (ex: NoSuchAlgorithmException) {
            // The original exception is dropped, so only the localized message reaches the caller.
            throw SecurityException(networkErrorStrings.securityException)
        } catch (ex: UnknownHostException) {
            throw UnknownHostException(networkErrorStrings.unableToResolveHost)
        } catch (ex: SSLHandshakeException) {
            throw SSLHandshakeException(networkErrorStrings.sslException)
        } catch (ex: SSLPeerUnverifiedException) {
            // Peer verification failures are reported as a handshake failure with the same SSL
            // message.
            throw SSLHandshakeException(networkErrorStrings.sslException)
        } catch (e: IOException) {
            // Catch order matters: UnknownHostException and both SSL types are IOException
            // subclasses, so they are caught above, and this branch takes every other I/O failure.
            throw IOException(networkErrorStrings.unreachable)
        }

    }
}
