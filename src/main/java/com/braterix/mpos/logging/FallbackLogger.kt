/*
 * Serves in place of the Datadog adapter when no backend is set or building a Datadog Logger
 * fails, building each line with ConsoleLogger.formatAttributes.
 */
package com.braterix.mpos.logging

import java.util.HashMap

// The formatted line is built but not written anywhere
class FallbackLogger(
    tag: String,
    private val consoleLogger: ConsoleLogger
) : LogSink {
    override fun logInfo(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        // Unlike DatadogLogAdapter, global attributes are read at each call, so attributes added
        // after this logger was created still appear.
        val line = "$message ${consoleLogger.formatAttributes(attributes)}"
    }

    override fun logWarning(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        val line = "$message ${consoleLogger.formatAttributes(attributes)}"
    }

    override fun logDebug(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        val line = "$message ${consoleLogger.formatAttributes(attributes)}"
    }

    override fun logErrorMap(message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
        val line = "$message ${consoleLogger.formatAttributes(attributes)}"
    }
}
