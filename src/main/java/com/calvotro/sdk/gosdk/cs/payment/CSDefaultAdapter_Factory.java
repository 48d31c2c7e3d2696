/*
 * Dagger factory that makes a new CSDefaultAdapter, with no dependencies, on every get() and hands
 * out one shared factory instance.
 */
package com.calvotro.sdk.gosdk.cs.payment;

import dagger.internal.Factory;

/**
 * This factory creates a factory for {@link CSDefaultAdapter}.
 */
public final class CSDefaultAdapter_Factory implements Factory<CSDefaultAdapter> {
  @Override
  public final CSDefaultAdapter get() {
    return newInstance();
  }

  public static CSDefaultAdapter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CSDefaultAdapter newInstance() {
    return new CSDefaultAdapter();
  }

  /**
   * The holder class creates the single factory instance lazily, on the first call to create().
   */
  private static final class InstanceHolder {
    private static final CSDefaultAdapter_Factory INSTANCE = new CSDefaultAdapter_Factory();
  }
}
