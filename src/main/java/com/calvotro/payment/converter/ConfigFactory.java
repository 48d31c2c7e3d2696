/*
 * Supplies a new ConfigConverter on every get() call, while create always returns the same shared
 * factory object.
 */
package com.calvotro.payment.converter;

import com.calvotro.payment.card.converter.ConfigConverter;
import dagger.internal.Factory;

public final class ConfigFactory implements Factory {
  @Override
  public final Object get() {
    return new ConfigConverter();
  }

  public static ConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The holder class is initialised by the JVM only on first access, so INSTANCE is created lazily
   * and exactly once without explicit locking.
   */
  static final class InstanceHolder {
    private static final ConfigFactory INSTANCE = new ConfigFactory();
  }
}
