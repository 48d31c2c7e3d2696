/*
 * Filters calls to Android's Log through one process-wide level: each package-private log method
 * writes only when the level set by setLevel equals its own kind or is DEBUG_LEVEL_ALL.
 */
package app.logging;

import android.util.Log;

public class DebugLog {
    /**
     * Levels are compared exactly, not as ordered thresholds, so DEBUG_LEVEL_W enables warnings
     * only, not errors.
     */
    public enum LogLevel {
        DEBUG_LEVEL_NONE,
        DEBUG_LEVEL_ALL,
        DEBUG_LEVEL_D,      //debug
        DEBUG_LEVEL_W,      //warning
        DEBUG_LEVEL_I,      //info
        DEBUG_LEVEL_E      //error
    }

    /**
     * Starts at DEBUG_LEVEL_NONE, so nothing is written until setLevel is called.
     */
    private static LogLevel level = LogLevel.DEBUG_LEVEL_NONE;

    public static void setLevel(LogLevel lvl) {
        level = lvl;
    }

    static void logError(final String tag, final String msg) {
        if (level == LogLevel.DEBUG_LEVEL_E || level == LogLevel.DEBUG_LEVEL_ALL) {
            Log.e(tag, msg);
        }
    }

    static void logInfo(final String tag, final String msg) {
        if (level == LogLevel.DEBUG_LEVEL_I || level == LogLevel.DEBUG_LEVEL_ALL) {
            Log.i(tag, msg);
        }
    }

    static void logWarning(final String tag, final String msg) {
        if (level == LogLevel.DEBUG_LEVEL_W || level == LogLevel.DEBUG_LEVEL_ALL) {
            Log.w(tag, msg);
        }
    }

    static void logDebug(final String tag, final String msg) {
        if (level == LogLevel.DEBUG_LEVEL_D || level == LogLevel.DEBUG_LEVEL_ALL) {
            Log.d(tag, msg);
        }
    }
}
