/*
 * Forwards each log level to the matching Datadog Logger call, adding the global attributes the
 * adapter was constructed with.
 */
package com.braterix.mpos.logging

import com.datadog.android.log.Logger
import java.util.HashMap

class DatadogLogAdapter(
    private val datadogLogger: Logger,
    private val globalAttributes: Map<String, Any?>
) : LogSink {
    override fun logInfo(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        // Per-call attributes win over globals on duplicate keys; the globals are the snapshot
        // taken in getLogger, so later addGlobalAttributes calls don't reach this adapter.
        datadogLogger.i(message, throwable, globalAttributes + attributes)
    }

    override fun logWarning(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        datadogLogger.w(message, throwable, globalAttributes + attributes)
    }

    override fun logDebug(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        datadogLogger.d(message, throwable, globalAttributes + attributes)
    }

    override fun logErrorMap(message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
        datadogLogger.e(message, throwable, globalAttributes + attributes)
    }
}
