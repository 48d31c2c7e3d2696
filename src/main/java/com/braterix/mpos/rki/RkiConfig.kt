package com.braterix.mpos.rki

import com.braterix.mpos.models.EnvEnum

/**
 * The key injection hosts: one holds test keys, one production keys. The host must be an IP
 * address. The system properties braterix.rki.host and braterix.rki.port point both elsewhere.
 */
enum class RkiConfig(private val defaultHost: String, private val defaultPort: String) {
    TEST("192.0.2.10", "40000"),
    PROD("198.51.100.10", "40000");

    val host: String
        get() = System.getProperty("braterix.rki.host", defaultHost)

    val port: String
        get() = System.getProperty("braterix.rki.port", defaultPort)

    companion object {
        fun externalCfgFor(env: EnvEnum): RkiConfig = EnvironmentMapper.toKeyType(env)
    }
}
