/*
 * Supplies the CacheStorage binding by calling the module's no-argument provideCacheStorage on
 * every get(), keeping no instance of its own.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.util.CacheStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideCacheStorageFactory implements Factory<CacheStorage> {
  private final SdkModule module;

  public SdkModule_ProvideCacheStorageFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public CacheStorage get() {
    return provideCacheStorage(module);
  }

  public static SdkModule_ProvideCacheStorageFactory create(SdkModule module) {
    return new SdkModule_ProvideCacheStorageFactory(module);
  }

  public static CacheStorage provideCacheStorage(SdkModule instance) {
    // A null from the module becomes a NullPointerException here instead of a null dependency
    // further down.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheStorage());
  }
}
