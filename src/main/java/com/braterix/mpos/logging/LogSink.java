package com.braterix.mpos.logging;

import java.util.HashMap;
import java.util.Map;

public interface LogSink {
    void logDebug(String tag, Throwable t, HashMap<String, String> fields);

    void logError(String tag, Throwable t, HashMap<String, String> fields);

    /**
     * Only this method accepts any Map; the other methods require a HashMap.
     */
    void logErrorMap(String tag, Throwable t, Map<String, String> fields);

    void logWarning(String tag, Throwable t, HashMap<String, String> fields);
}
