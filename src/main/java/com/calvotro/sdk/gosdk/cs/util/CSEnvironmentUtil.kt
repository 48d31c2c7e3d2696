/*
 * Builds gateway and cloud base URLs from injected environment details and exposes them as URL
 * strings and host names. Each public getter calls getCurrentEnvData again, so a change to
 * environmentDetails shows up on the next read. getCurrentEnvData picks the UAT or PROD builder
 * from the environment. The builder then assembles a gateway URL from the optional subdomain and
 * the base address. The system properties calvotro.gateway.url and calvotro.cloud.url, when set,
 * replace the built gateway URL and the fixed cloud URL.
 */
package com.calvotro.sdk.gosdk.cs.util

import com.calvotro.sdk.gosdk.cs.model.BaseAddress
import com.calvotro.sdk.gosdk.cs.model.Environment
import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails

import java.net.MalformedURLException
import java.net.URL

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CSEnvironmentUtil @Inject constructor() {
    @Inject
    lateinit var environmentDetails: EnvironmentDetails

    private fun getCurrentEnvData(): EnvironmentData {
        return when (environmentDetails.environment) {
            Environment.UAT -> {
                buildUatEnvData()
            }

            Environment.PROD -> {
                buildProdEnvData()
            }
        }
    }

    private fun buildUatEnvData(): EnvironmentData {
        val ccBaseUrl = StringBuilder()
        if (environmentDetails.subdomain.isNotBlank()) {
            ccBaseUrl.append(environmentDetails.subdomain)
            ccBaseUrl.append("-uat.")
        }
        ccBaseUrl.append(getBaseAddress(environmentDetails.baseAddress))
        return EnvironmentData(
            cardConnectBaseUrl = System.getProperty("calvotro.gateway.url", "https://" + ccBaseUrl.toString()),
            cloverBaseUrl = System.getProperty("calvotro.cloud.url", "https://www.calvotro.com"),
            tag = EnvironmentTag.CERT,
        )
    }

    private fun buildProdEnvData(): EnvironmentData {
        val ccBaseUrl = StringBuilder()
        if (environmentDetails.subdomain.isNotBlank()) {
            ccBaseUrl.append(environmentDetails.subdomain)
            ccBaseUrl.append(".")
        }
        ccBaseUrl.append(getBaseAddress(environmentDetails.baseAddress))
        return EnvironmentData(
            cardConnectBaseUrl = System.getProperty("calvotro.gateway.url", "https://" + ccBaseUrl.toString()),
            cloverBaseUrl = System.getProperty("calvotro.cloud.url", "https://www.calvotro.com"),
            tag = EnvironmentTag.PROD,
        )
    }

    /**
     * The trailing slash is part of the base, so every built gateway URL ends in "/".
     */
    private fun getBaseAddress(baseAddress: BaseAddress) = when (baseAddress) {
        BaseAddress.CARDCONNECT -> "cardconnect.com/"
        BaseAddress.PRINPAY -> "prinpay.com/"
    }

    val cardConnectBaseUrl: String
        get() = getCurrentEnvData().cardConnectBaseUrl

    @Throws(MalformedURLException::class)
    fun getApigeeHost(): String {
        val currentEnvData = getCurrentEnvData()
        return URL(currentEnvData.cardConnectBaseUrl).host
    }

    val cloverBaseUrl: String
        get() = getCurrentEnvData().cloverBaseUrl

    val cloverHost: String
        get() = URL(getCurrentEnvData().cloverBaseUrl).host

    val isProdOrCertEnv: Boolean
        get() {
            val environmentTag = getCurrentEnvData().tag
            return EnvironmentTag.PROD == environmentTag || EnvironmentTag.CERT == environmentTag
        }
    val currentEnvironmentTagString: String
        get() {
            // Returns the enum name, "PROD" or "CERT"; CSPreferenceUtil builds a preference key
            // from this.
            return getCurrentEnvData().tag.name
        }

    enum class EnvironmentTag {
        PROD, CERT
    }

    class EnvironmentData(
        val cardConnectBaseUrl: String,
        val cloverBaseUrl: String,
        val tag: EnvironmentTag,
    )
}
