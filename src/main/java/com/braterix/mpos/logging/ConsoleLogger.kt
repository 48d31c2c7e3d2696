/*
 * Builds log lines as the message followed by LoggingManager's global attributes merged with the
 * per-call ones; FallbackLogger reuses formatAttributes for its own lines.
 */
package com.braterix.mpos.logging

import java.util.HashMap

// The formatted line is built but not written anywhere
class ConsoleLogger : LogSink {
    internal fun formatAttributes(attributes: Map<String, Any?>): String {
        // Per-call keys override global ones on duplicates, e.g. globals {a=1} with {a=2, b=3}
        // gives "{a=2, b=3}"; an empty merge becomes "", which leaves the line with a trailing
        // space.
        return (LoggingManager.globalAttributes.get() + attributes).takeIf { it.isNotEmpty() }?.toString() ?: ""
    }

    override fun logInfo(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        val line = "$message ${formatAttributes(attributes)}"
    }

    override fun logWarning(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        val line = "$message ${formatAttributes(attributes)}"
    }

    override fun logDebug(message: String, throwable: Throwable?, attributes: HashMap<String, Any?>) {
        val line = "$message ${formatAttributes(attributes)}"
    }

    override fun logErrorMap(message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
        val line = "$message ${formatAttributes(attributes)}"
    }
}
