package com.calvotro.common.logging;

import android.util.Log;

/**
 * The payment stack's log. Each call names its source (an object, its class or a name), which
 * becomes the log tag, and a message that is formatted with the arguments when there are any.
 * The short names (d, e, log) and the log-prefixed ones are the same levels as debug, error and
 * info.
 */
public final class Logger2 {

  private Logger2() {
  }

  public static void debug(Object source, String format, Object... args) {
    print(Log.DEBUG, source, null, format, args);
  }

  public static void d(Object source, String format, Object... args) {
    print(Log.DEBUG, source, null, format, args);
  }

  public static void d(Object source, Throwable t, String format, Object... args) {
    print(Log.DEBUG, source, t, format, args);
  }

  public static void logDebug(Object source, Throwable t, String format, Object... args) {
    print(Log.DEBUG, source, t, format, args);
  }

  public static void info(Object source, String format, Object... args) {
    print(Log.INFO, source, null, format, args);
  }

  public static void log(Object source, String format, Object... args) {
    print(Log.INFO, source, null, format, args);
  }

  public static void logInfo(Object source, String format, Object... args) {
    print(Log.INFO, source, null, format, args);
  }

  public static void warn(Object source, String format, Object... args) {
    print(Log.WARN, source, null, format, args);
  }

  public static void warn(Object source, Throwable t, String format, Object... args) {
    print(Log.WARN, source, t, format, args);
  }

  public static void logWarning(Object source, Throwable t, String format, Object... args) {
    print(Log.WARN, source, t, format, args);
  }

  public static void error(Object source, String format, Object... args) {
    print(Log.ERROR, source, null, format, args);
  }

  public static void error(Object source, Throwable t, String format, Object... args) {
    print(Log.ERROR, source, t, format, args);
  }

  public static void e(Object source, String format, Object... args) {
    print(Log.ERROR, source, null, format, args);
  }

  public static void e(Object source, Throwable t, String format, Object... args) {
    print(Log.ERROR, source, t, format, args);
  }

  public static void logError(Object source, Throwable t, String format, Object... args) {
    print(Log.ERROR, source, t, format, args);
  }

  public static void logException(Object source, Throwable t, String format, Object... args) {
    print(Log.ERROR, source, t, format, args);
  }

  /**
   * A message without arguments is logged as given, so a literal '%' in it needs no escaping.
   */
  private static void print(int priority, Object source, Throwable t, String format, Object... args) {
    String message = args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    if (t != null) {
      message = message + '\n' + Log.getStackTraceString(t);
    }
    Log.println(priority, tag(source), message);
  }

  private static String tag(Object source) {
    if (source instanceof String) {
      return (String) source;
    }
    if (source instanceof Class) {
      return ((Class<?>) source).getSimpleName();
    }
    return source == null ? "Logger2" : source.getClass().getSimpleName();
  }
}
