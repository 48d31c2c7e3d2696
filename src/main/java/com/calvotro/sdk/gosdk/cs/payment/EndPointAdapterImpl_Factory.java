/*
 * Dagger factory for EndPointAdapterImpl that takes five dependencies, a base URL, cache storage,
 * the core service, coroutine dispatchers and preference access, each from its own provider.
 * create() and the constructor only store the providers. Each get() then pulls one value from
 * every provider and passes them to newInstance, which calls the adapter constructor directly.
 * Nothing is cached here, so each get() returns a new adapter, though the dependencies may be
 * shared if their providers are scoped.
 */
package com.calvotro.sdk.gosdk.cs.payment;

import com.calvotro.sdk.gosdk.cs.net.CoreService;
import com.calvotro.sdk.gosdk.cs.util.CSCoroutineDispatchers;
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil;
import com.calvotro.sdk.gosdk.cs.util.CacheStorage;

import dagger.internal.Factory;

import java.net.URL;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link EndPointAdapterImpl}.
 */
public final class EndPointAdapterImpl_Factory implements Factory<EndPointAdapterImpl> {
  /**
   * The URL here is the one the dependency graph binds as the base URL.
   */
  private final Provider<URL> baseUrlProvider;

  private final Provider<CacheStorage> cacheStorageProvider;

  private final Provider<CoreService> coreServiceProvider;

  private final Provider<CSCoroutineDispatchers> dispatchersProvider;

  private final Provider<CSPreferenceUtil> preferenceUtilProvider;

  public EndPointAdapterImpl_Factory(Provider<URL> baseUrlProvider,
      Provider<CacheStorage> cacheStorageProvider, Provider<CoreService> coreServiceProvider,
      Provider<CSCoroutineDispatchers> dispatchersProvider,
      Provider<CSPreferenceUtil> preferenceUtilProvider) {
    this.baseUrlProvider = baseUrlProvider;
    this.cacheStorageProvider = cacheStorageProvider;
    this.coreServiceProvider = coreServiceProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.preferenceUtilProvider = preferenceUtilProvider;
  }

  @Override
  public final EndPointAdapterImpl get() {
    // Providers are queried left to right in constructor order; reordering the arguments would
    // pass the wrong dependency wherever types differ and fail to compile.
    return newInstance(baseUrlProvider.get(), cacheStorageProvider.get(), coreServiceProvider.get(), dispatchersProvider.get(), preferenceUtilProvider.get());
  }

  public static EndPointAdapterImpl_Factory create(Provider<URL> baseUrlProvider,
      Provider<CacheStorage> cacheStorageProvider, Provider<CoreService> coreServiceProvider,
      Provider<CSCoroutineDispatchers> dispatchersProvider,
      Provider<CSPreferenceUtil> preferenceUtilProvider) {
    return new EndPointAdapterImpl_Factory(baseUrlProvider, cacheStorageProvider, coreServiceProvider, dispatchersProvider, preferenceUtilProvider);
  }

  /**
   * Lets callers or tests build the adapter from ready values with no providers involved.
   */
  public static EndPointAdapterImpl newInstance(URL baseUrl, CacheStorage cacheStorage,
      CoreService coreService, CSCoroutineDispatchers dispatchers,
      CSPreferenceUtil preferenceUtil) {
    return new EndPointAdapterImpl(baseUrl, cacheStorage, coreService, dispatchers, preferenceUtil);
  }
}
