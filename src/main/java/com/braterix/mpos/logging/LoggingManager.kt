/*
 * Holds process-wide logging state and hands out loggers. initialize and
 * LoggingBootstrap.initializeBackend share a lock, and whichever runs second starts Datadog, so
 * their order doesn't matter. getLogger returns a DatadogLogAdapter once a backend is registered,
 * otherwise a FallbackLogger.
 */
package com.braterix.mpos.logging

import android.app.Application
import android.content.Context
import com.datadog.android.log.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Centralized logging manager for Android using Datadog.
 */

object LoggingManager {
    @Volatile internal var initParams: InitParams? = null
    @Volatile internal var backend: DatadogBackend? = null
    /**
     * Held weakly; if get() returns null, backend initialization is skipped.
     */
    @Volatile internal var applicationRef: WeakReference<Application?> = WeakReference(null)

    @JvmField
    val globalAttributes = AtomicReference<Map<String, Any?>>(emptyMap())

    /**
     * Shared with LoggingBootstrap, so backend setup and initialize run in either order.
     */
    internal val lock = ReentrantLock()
    private val fallbackLogger = ConsoleLogger()

    /**
     * Configure Datadog logging.
     */
    fun initialize(context: Context, environment: String, serviceName: String, deviceSerialNumber: String, additionalGlobalAttributes: Map<String, Any?>  = mapOf()) {
        lock.withLock {
            // Throws before any state is set when the context isn't an Application; withLock still
            // releases the lock.
            val appContext = context.applicationContext as? Application
                ?: throw IllegalArgumentException("initialize() requires an Application context")
            applicationRef = WeakReference(appContext)

            initParams = InitParams(
                "YOUR_DATADOG_CLIENT_TOKEN",
                environment,
                serviceName,
                "2.1.0",
                deviceSerialNumber,
                "YOUR_DATADOG_RUM_APPLICATION_ID",
                true
            )

            // Caller attributes override the defaults on shared keys, e.g. "environment" to "qa"
            // replaces the environment argument; merged before the backend starts so setUserInfo
            // receives them.
            addGlobalAttributes(mapOf(
                "device_serial" to deviceSerialNumber,
                "app_version" to "2.1.0",
                "environment" to environment
            ) + additionalGlobalAttributes)

            // Initialize if possible
            backend?.let { b ->
                initParams?.let { p ->
                    applicationRef.get()?.let { app ->
                        runCatching { b.initialize(app, p, globalAttributes.get()) }
                    }
                }
            }
            // Sent through logErrorMap, so with a backend present it goes out at error level.
            getLogger("LoggingManager").logErrorMap("Logging initialized", null, emptyMap())
        }
    }

    fun getLogger(tag: String): LogSink {
        // Read once into a local so the null check and its use see the same volatile value;
        // getLogger takes no lock.
        val localBackend: DatadogBackend? = backend
        val currentGlobalAttrs: Map<String, Any?> = globalAttributes.get()

        if (localBackend == null) {
            return FallbackLogger(tag, consoleLogger = fallbackLogger)
        }
        // Any exception while building the Datadog logger falls back to FallbackLogger instead of
        // propagating.
        return runCatching {
            val logger = Logger.Builder()
                .setNetworkInfoEnabled(true)
                .setLogcatLogsEnabled(true)
                .setRemoteSampleRate(100f)
                .setName(tag)
                .build()

            DatadogLogAdapter(logger, currentGlobalAttrs)
        }.getOrElse {
            FallbackLogger(tag, consoleLogger = fallbackLogger)
        }
    }

    // Atomic update to avoid races when adding global attributes
    fun addGlobalAttributes(attributes: Map<String, Any?>) {
        // getAndUpdate may rerun the merge when another thread races, so the merge must stay free
        // of side effects.
        globalAttributes.getAndUpdate { current -> mergeAttributes(current, attributes) }
    }

    // Pure function to merge maps without mutating input
    @JvmStatic
    fun mergeAttributes(
        current: Map<String, Any?>,
        updates: Map<String, Any?>
    ): Map<String, Any?> {
        return current + updates
    }
}
