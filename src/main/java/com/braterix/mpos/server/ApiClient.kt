/*
 * Creates the one Retrofit instance for server calls. Its Gson converter is lenient and maps
 * fields to snake_case JSON names. OkHttp gets 60-second read, write and connect timeouts, plus a
 * BasicAuthInterceptor that carries the given credentials. The base URL is worked out once at
 * construction and the client cannot change afterwards.
 */
package com.braterix.mpos.server

import com.braterix.mpos.models.EnvEnum
import com.braterix.mpos.utils.LogConfig
import com.braterix.mpos.utils.LogLevel

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds one Retrofit client per environment. isExternal selects the api hosts, and otherwise the
 * cardpresent hosts are used. Any environment other than PROD or SB, including null, falls to
 * the QA host.
 */
class ApiClient(
    val environment: EnvEnum?,
    skipAuth: Boolean,
    userId: String,
    password: String,
    val isExternal: Boolean
) {
    /**
     * Assigned exactly once in init. If building it fails, construction fails as well.
     */
    val retrofit: Retrofit

    init {
        val logger = LogConfig.helper
        logger.log(
            "Initializing API client",
            "server",
            attributes = mapOf(
                "environment" to (environment?.name ?: "UNKNOWN"),
                "is_external" to isExternal,
                "skip_auth" to skipAuth
            )
        )

        retrofit = try {
            // Reading baseUrl here works even though it is declared later, because it is a getter
            // with no backing field. It only uses environment and isExternal, which the primary
            // constructor has already set.
            val base = this.baseUrl
            logger.log(
                "Setting up Retrofit client",
                "server",
                attributes = mapOf(
                    "base_url" to base,
                    "timeout_seconds" to 60L
                )
            )

            // Retrofit rejects a base URL that does not end in a slash. The built-in hosts end in
            // one, but a value from the system property may not, and it would then throw here.
            Retrofit.Builder()
                .baseUrl(base)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .setLenient()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .create()
                    )
                )
                .client(
                    OkHttpClient.Builder()
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(BasicAuthInterceptor(userId, password, skipAuth))
                        .build()
                )
                .build()
        } catch (e: Exception) {
            logger.log(
                LogLevel.ERROR,
                "Failed to create Retrofit client",
                "server",
                e,
                mapOf(
                    "environment" to (environment?.name ?: "UNKNOWN"),
                    "is_external" to isExternal
                )
            )
            // Rethrown after logging, so a caller sees the constructor fail rather than getting a
            // half-built client.
            throw e
        }
    }

    /**
     * Keeps authentication on and targets the cardpresent hosts.
     */
    constructor(environment: EnvEnum?, userId: String, password: String) : this(
        environment,
        false,
        userId,
        password,
        false
    )

    val baseUrl: String
        get() {
            val res = if (isExternal) {
                // A set system property wins over the environment, so it can point every
                // environment at one host. The same holds for the cardpresent property below.
                System.getProperty("braterix.api.url") ?: when (environment) {
                    EnvEnum.PROD -> "https://api.live.example/"
                    EnvEnum.SB -> "https://api.sandbox.example/"
                    else -> "https://api.qa.example/"
                }
            } else {
                System.getProperty("braterix.cardpresent.url") ?: when (environment) {
                    EnvEnum.PROD -> "https://cardpresent.prod.example/"
                    EnvEnum.SB -> "https://cardpresent.sb.example/"
                    else -> "https://cardpresent.qa.example/"
                }
            }
            val logger = LogConfig.helper
            // Runs on every read of baseUrl. The log records only the inputs, not the chosen URL.
            logger.log(
                "Determined API base URL",
                "server",
                attributes = mapOf(
                    "is_external" to isExternal,
                    "environment" to (environment?.name ?: "UNKNOWN")
                )
            )
            return res
        }
}
