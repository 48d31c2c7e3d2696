/*
 * Dagger factory that creates a new CloverBleManager on each get() from the Context its provider
 * returns at that moment. Instances of the factory come only from create.
 */
package com.calvotro.bluetooth.device.internal;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloverBleManager_Factory implements Factory {
  private final Provider<Context> contextProvider;

  private CloverBleManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return new CloverBleManager(this.contextProvider.get());
  }

  public static CloverBleManager_Factory create(Provider<Context> contextProvider) {
    return new CloverBleManager_Factory(contextProvider);
  }
}
