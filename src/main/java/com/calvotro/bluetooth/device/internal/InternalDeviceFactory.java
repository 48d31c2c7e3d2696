package com.calvotro.bluetooth.device.internal;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InternalDeviceFactory implements Factory {
  private final Provider<Context> contextProvider;

  private InternalDeviceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    // A new CloverBleManager is built on every call, using the Context the provider returns at
    // that moment.
    return new CloverBleManager(this.contextProvider.get());
  }

  public static InternalDeviceFactory create(Provider<Context> contextProvider) {
    return new InternalDeviceFactory(contextProvider);
  }
}
