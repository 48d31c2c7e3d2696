/*
 * Builds a new MerchantRepoImpl on each get() call. Four providers are resolved to values at that
 * moment. The fifth, a String provider, is passed through unresolved, so MerchantRepoImpl decides
 * when to read that String.
 */
package com.calvotro.payment.data.repository;

import com.calvotro.payment.data.settings.EntitlementChecker;
import com.calvotro.payment.data.cache.MerchantCache;
import com.calvotro.payment.data.remote.MerchantRemoteSource;
import com.calvotro.payment.data.cache2.MerchantPropertiesStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory {
  private final Provider<MerchantRemoteSource> localSourceProvider;

  private final Provider<MerchantPropertiesStore> remoteSourceProvider;

  private final Provider<MerchantCache> mapperProvider;

  private final Provider<EntitlementChecker> dataProvider;

  /**
   * Unlike the other four fields, this provider is never called by the factory itself.
   */
  private final Provider<String> baseUrlProvider;

  private RepositoryFactory(Provider<MerchantRemoteSource> localSourceProvider,
      Provider<MerchantPropertiesStore> remoteSourceProvider,
      Provider<MerchantCache> mapperProvider, Provider<EntitlementChecker> dataProvider,
      Provider<String> baseUrlProvider) {
    this.localSourceProvider = localSourceProvider;
    this.remoteSourceProvider = remoteSourceProvider;
    this.mapperProvider = mapperProvider;
    this.dataProvider = dataProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  /**
   * Only four of the five providers are queried per call, and any failure in them prevents the
   * repository from being built.
   */
  @Override
  public final Object get() {
    // The String provider itself is handed over, not its value.
    return new MerchantRepoImpl(localSourceProvider.get(), remoteSourceProvider.get(), mapperProvider.get(), dataProvider.get(), baseUrlProvider);
  }

  /**
   * The sole way to construct the factory. It does no checks, so a null provider only fails once
   * get() or MerchantRepoImpl uses it.
   */
  public static RepositoryFactory create(Provider<MerchantRemoteSource> localSourceProvider,
      Provider<MerchantPropertiesStore> remoteSourceProvider,
      Provider<MerchantCache> mapperProvider, Provider<EntitlementChecker> dataProvider,
      Provider<String> baseUrlProvider) {
    return new RepositoryFactory(localSourceProvider, remoteSourceProvider, mapperProvider, dataProvider, baseUrlProvider);
  }
}
