/*
 * Reads Android system properties by reflection on android.os.SystemProperties, whose methods are
 * looked up once in a static initializer. Only the getLong lookup is kept. getLong returns the
 * caller's default when that method is missing, when the call fails, or when the build fingerprint
 * marks a robolectric run.
 */
package com.calvotro.common.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SystemPropertiesReader {

  @SuppressWarnings("ConstantConditions")
  private static final boolean isRobolectric = "robolectric".equals(Build.FINGERPRINT);

  private static final Method getLongMethod;

  static {

    Method getLongId = null;
    try {
      ClassLoader scl = ClassLoader.getSystemClassLoader();
      Class SystemProperties = scl.loadClass("android.os.SystemProperties");

      SystemProperties.getMethod("get", String.class, String.class);
      SystemProperties.getMethod("get", String.class);

      SystemProperties.getMethod("getInt", String.class, Integer.TYPE);
      getLongId = SystemProperties.getMethod("getLong", String.class, Long.TYPE);
      SystemProperties.getMethod("getBoolean", String.class, Boolean.TYPE);
    } catch (Exception ex) {
      Log.w("Clover", ex);
    }
    // Stays null if the class load or any lookup before getLong fails, and then every getLong
    // returns its default.
    getLongMethod = getLongId;
  }

  private static <T> T invokeOrDefault(Method m, String key, T def) {
    // Do not even try if we are running in a robolectric environment
    if (isRobolectric || m == null) return def;
    try {
      // def is passed as the default argument of the static method, and the result is cast back to
      // def's type.
      return (T) m.invoke(null, key, def);
    } catch (IllegalAccessException e) {
      Log.w("Clover", e);
    } catch (InvocationTargetException e) {
      Log.w("Clover", e);
    }
    return def;
  }

  public static long getLong(String key, long def) {
    // The primitive def is boxed to Long for the generic helper and unboxed on return; under
    // robolectric, getLong("k", 5L) returns 5 without any invocation.
    return invokeOrDefault(getLongMethod, key, def);
  }
}
