/*
 * Picks whether payments go to the COS server or an auth server, and builds payment and void URLs
 * for each mode. getActiveEndPoint reads a cached ping result and falls back to pingBackendHealth,
 * which caches any success under the same key. Terminal flags then set the order in which COS and
 * the primary and secondary auth servers are tried. Choosing an auth server records its raw
 * parameter in tempAuthServerBaseURLString and saves the converted URL through CSPreferenceUtil.
 * The resolve methods build URLs from baseUrl alone.
 */
package com.calvotro.sdk.gosdk.cs.payment

import com.calvotro.payment.model.ProcessMode
import com.calvotro.payment.data.settings.EndPointAdapter
import com.calvotro.sdk.gosdk.cs.model.PingResult
import com.calvotro.sdk.gosdk.cs.net.CoreService
import com.calvotro.sdk.gosdk.cs.util.CSCoroutineDispatchers
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil
import com.calvotro.sdk.gosdk.cs.util.CacheStorage
import com.calvotro.sdk.gosdk.cs.util.relativeUrlToHttpsUri
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

internal class EndPointAdapterImpl @Inject constructor(
    // Base URL should be the one of the COS server.
    private val baseUrl: URL,
    private val cacheStorage: CacheStorage,
    private val coreService: CoreService,
    private val dispatchers: CSCoroutineDispatchers,
    private val preferenceUtil: CSPreferenceUtil
) : EndPointAdapter {

    /**
     * Set only when an auth server is chosen; it holds the raw terminal parameter, not the https
     * form saved to preferences, and keeps any earlier value when COS is chosen.
     */
    var tempAuthServerBaseURLString : String? = null

    /**
     * Will ping backend health check without cache
     */
    suspend fun pingBackendHealth(): Result<PingResult> = runCatching {
        // runCatching turns any throw into a failed Result, but CancellationException is rethrown
        // so the caller's cancellation still propagates.
        withContext(dispatchers.network) {
            coreService.pingBackendHealth().toPingResult()
        }
    }.onFailure { if (it is CancellationException) throw it }.onSuccess {
        // Only successes are cached; TimeUnit.MILLISECONDS.toMillis(-1) is just -1, passed as the
        // duration.
        cacheStorage.storeInCache(
            "ping_result",
            it,
            TimeUnit.MILLISECONDS.toMillis(-1)
        )
    }

    override suspend fun getActiveEndPoint(terminalParams: Map<String, String?>): ProcessMode {
        // Use a cached result first.
        var result: PingResult? = cacheStorage.retrieveFromCache<PingResult>("ping_result")
            ?: pingBackendHealth().getOrNull()

        // No cached result and a failed health check both default to COS.
        if (result == null) {
            return ProcessMode.COS
        }

        val useAuthServer: Boolean
        val useAuthAsCOSFallback: Boolean

        // A missing, null or non-integer flag counts as disabled.
        // Only 1 enables it.
        useAuthServer = terminalParams.containsKey("USE_AUTH_SERVER") &&
                terminalParams["USE_AUTH_SERVER"]?.toIntOrNull() == 1
        // USE_AUTH_SERVER is tested first below, so when both flags are 1 the auth-first order
        // wins. "01" parses to 1 and enables a flag; "true" does not.
        useAuthAsCOSFallback = terminalParams.containsKey("USE_AUTH_AS_COS_FALLBACK") &&
                terminalParams["USE_AUTH_AS_COS_FALLBACK"]?.toIntOrNull() == 1

        if (useAuthServer) {    // 1. auth primary, 2. auth secondary, 3. cos
            // Either address may be null; Kotlin's toString on null yields "null", which is then
            // passed to isAuthServerAvailable.
            val authServerPrimary = terminalParams["AUTH_SERVER_PRIMARY"].relativeUrlToHttpsUri()
            val authServerSecondary = terminalParams["AUTH_SERVER_SECONDARY"].relativeUrlToHttpsUri()

            if (result.isAuthServerAvailable(authServerPrimary.toString())) {
                tempAuthServerBaseURLString = terminalParams["AUTH_SERVER_PRIMARY"]
                saveAuthServerUrl(authServerPrimary?.toString())

                return ProcessMode.AUTH
            } else if(result.isAuthServerAvailable(authServerSecondary.toString())){
                tempAuthServerBaseURLString = terminalParams["AUTH_SERVER_SECONDARY"]
                saveAuthServerUrl(authServerSecondary?.toString())

                return ProcessMode.AUTH
            } else if (result.cosServer?.isAvailable() == true) {
                return ProcessMode.COS
            } else {
                return ProcessMode.COS
            }
        } else if(useAuthAsCOSFallback) {   // 1. cos, 2. auth primary, 3. auth secondary
            val authServerPrimary = terminalParams["AUTH_SERVER_PRIMARY"].relativeUrlToHttpsUri()
            val authServerSecondary = terminalParams["AUTH_SERVER_SECONDARY"].relativeUrlToHttpsUri()

            if (result.cosServer?.isAvailable() == true) {
                return ProcessMode.COS
            } else if (result.isAuthServerAvailable(authServerPrimary.toString())) {
                tempAuthServerBaseURLString = terminalParams["AUTH_SERVER_PRIMARY"]
                saveAuthServerUrl(authServerPrimary?.toString())

                return ProcessMode.AUTH
            } else if(result.isAuthServerAvailable(authServerSecondary.toString())){
                tempAuthServerBaseURLString = terminalParams["AUTH_SERVER_SECONDARY"]
                saveAuthServerUrl(authServerSecondary?.toString())

                return ProcessMode.AUTH
            } else {
                return ProcessMode.COS
            }
        } else {    // cos only
            // With neither flag enabled the answer is always COS.
            if (result.cosServer?.isAvailable() == true) {
                return ProcessMode.COS
            } else {
                return ProcessMode.COS
            }
        }
    }

    // Private functions
    private fun saveAuthServerUrl(authServerUrl: String?) {
        // A null URL leaves any stored PREF_AUTH_SERVER_URL unchanged.
        if (authServerUrl != null) {
            preferenceUtil.saveString("PREF_AUTH_SERVER_URL", authServerUrl)
        }
    }

    // EndPointAdapter impl
    override fun resolveAuthURL(processMode: ProcessMode): String = when (processMode) {
        // The suffix is appended to baseUrl.path with no separator, so a base path of "/api/"
        // gives "/api/cos/v1/pay"; the base URL's query and fragment are dropped.
        ProcessMode.COS -> URL(baseUrl.protocol, baseUrl.host, baseUrl.port, "${baseUrl.path}cos/v1/pay").toString()
        ProcessMode.AUTH-> URL(baseUrl.protocol, baseUrl.host, baseUrl.port, "${baseUrl.path}cos/v1/pay").toString()   // auth mode uses the cos payment URL
    }

    override fun resolveTokenURL(processMode: ProcessMode): String {
        // Every mode throws, so no token URL is available here.
        throw NotImplementedError("An operation is not implemented: CloverGo : Tokenization is not supported")
    }

    override fun resolveVoidURL(processMode: ProcessMode): String = when (processMode) {
        ProcessMode.COS -> URL(baseUrl.protocol, baseUrl.host, baseUrl.port, "${baseUrl.path}cos/v1/payment/void").toString()
        // Void in AUTH mode gets its own path, still under baseUrl rather than the chosen auth
        // server.
        ProcessMode.AUTH-> URL(baseUrl.protocol, baseUrl.host, baseUrl.port, "${baseUrl.path}auth/void").toString()
    }
}
