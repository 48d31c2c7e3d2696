/*
 * Holds process-wide logging state: a replaceable LogSink, a shared AppLogger, an
 * insertion-ordered cache map and a debug flag fixed at true.
 */
package com.braterix.mpos.utils;

import com.braterix.mpos.logging.LogSink;

import java.util.LinkedHashMap;

public abstract class LogConfig {
    /**
     * Volatile so a sink set on one thread is seen by others; null until setLogger runs.
     */
    public static volatile LogSink logger;
    public static final AppLogger helper = new AppLogger();
    public static final LinkedHashMap<String, Object> cache = new LinkedHashMap<>();
    public static final boolean debugEnabled = true;

    public static final LinkedHashMap<String, Object> getCache() {
        return cache;
    }

    public static final LogSink getLogger() {
        return logger;
    }

    public static final void setLogger(LogSink logSink) {
        logger = logSink;
    }
}
