/*
 * Defines the logging backend contract: four level-specific methods, each taking a tag, an
 * optional throwable and a field map.
 */
package com.braterix.mpos.logging;

import java.util.HashMap;
import java.util.Map;

public interface LogSink {
    void logDebug(String tag, Throwable t, HashMap<String, Object> fields);

    void logInfo(String tag, Throwable t, HashMap<String, Object> fields);

    void logErrorMap(String tag, Throwable t, Map<String, Object> fields);

    void logWarning(String tag, Throwable t, HashMap<String, Object> fields);
}
