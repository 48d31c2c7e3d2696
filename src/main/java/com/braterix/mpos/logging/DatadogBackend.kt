/*
 * Starts the Datadog SDK for the device: builds the core configuration from InitParams,
 * initializes the SDK with granted consent, tags the user with the device serial and global
 * attributes, then enables Logs and, when an application id is given, RUM.
 */
package com.braterix.mpos.logging

import android.app.Application
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.rum.Rum
import com.datadog.android.rum.RumConfiguration

internal class DatadogBackend {
    /**
     * Returns true only if every step finishes; runCatching turns any exception into false, so
     * callers never see it thrown.
     */
    fun initialize(
        appContext: Application,
        params: InitParams,
        globalAttributes: Map<String, Any?>
    ): Boolean = runCatching {
        val config = Configuration.Builder(
            clientToken = params.clientToken,
            env = params.environment,
            variant = params.appVersion,
            service = params.serviceName
        )
            .setCrashReportsEnabled(params.crashReportingEnabled)
            .useSite(DatadogSite.US1)
            .build()

        Datadog.initialize(appContext, config, TrackingConsent.GRANTED)

        // The serial serves as both user id and display name, e.g. serial "A1" gives name "Device
        // A1".
        Datadog.setUserInfo(
            id = params.deviceSerialNumber,
            name = "Device ${params.deviceSerialNumber}",
            email = null,
            extraInfo = globalAttributes
        )

        // The system property braterix.datadog.url points logs and RUM at another intake.
        val endpoint = System.getProperty("braterix.datadog.url")
        Logs.enable(
            LogsConfiguration.Builder()
                .apply { endpoint?.let { useCustomEndpoint(it) } }
                .build()
        )

        // RUM is enabled only with a non-null rumApplicationId; a sample rate of 100 keeps every
        // session.
        params.rumApplicationId?.let { appId ->
            Rum.enable(
                RumConfiguration.Builder(appId)
                    .setSessionSampleRate(100f)
                    .trackUserInteractions()
                    .apply { endpoint?.let { useCustomEndpoint(it) } }
                    .build()
            )
        }
        true
    }.getOrDefault(false)
}
