/*
 * Builds a new TerminalConfigRepoImpl on each get() call from four providers. These supply a
 * CloudConfigFetcher, a KernelConfigStore, a KernelConfigCache and a DeviceInfo2. The private
 * constructor only stores them, and create is the sole entry point.
 */
package com.calvotro.payment.data.repository;

import com.calvotro.payment.data.DeviceInfo2;
import com.calvotro.payment.data.cache.KernelConfigCache;
import com.calvotro.payment.data.remote.CloudConfigFetcher;
import com.calvotro.payment.data.cache2.KernelConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Field names do not match the provided types. cacheProvider yields CloudConfigFetcher and
 * apiProvider yields KernelConfigStore, so go by the type parameter.
 */
public final class DataSourceFactory implements Factory {
  private final Provider<CloudConfigFetcher> cacheProvider;

  private final Provider<KernelConfigStore> apiProvider;

  private final Provider<KernelConfigCache> converterProvider;

  private final Provider<DeviceInfo2> storeProvider;

  private DataSourceFactory(Provider<CloudConfigFetcher> cacheProvider,
      Provider<KernelConfigStore> apiProvider, Provider<KernelConfigCache> converterProvider,
      Provider<DeviceInfo2> storeProvider) {
    this.cacheProvider = cacheProvider;
    this.apiProvider = apiProvider;
    this.converterProvider = converterProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public final Object get() {
    // Providers are queried left to right at call time, and the order must match
    // TerminalConfigRepoImpl's constructor.
    return new TerminalConfigRepoImpl(cacheProvider.get(), apiProvider.get(), converterProvider.get(), storeProvider.get());
  }

  public static DataSourceFactory create(Provider<CloudConfigFetcher> cacheProvider,
      Provider<KernelConfigStore> apiProvider, Provider<KernelConfigCache> converterProvider,
      Provider<DeviceInfo2> storeProvider) {
    return new DataSourceFactory(cacheProvider, apiProvider, converterProvider, storeProvider);
  }
}
