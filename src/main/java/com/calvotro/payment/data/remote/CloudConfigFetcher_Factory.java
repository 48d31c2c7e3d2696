/*
 * Builds CloudConfigFetcher instances for Dagger from four providers. The constructor and create
 * only store the providers, and get resolves each one and passes the values to newInstance, which
 * calls the fetcher's constructor directly. Nothing is cached, so every get yields a new fetcher
 * built from whatever the providers return at that moment.
 */
package com.calvotro.payment.data.remote;

import android.content.Context;
import com.calvotro.payment.data.cache2.PedCertificateReader;
import com.calvotro.payment.data.network.api.PaymentServiceApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link CloudConfigFetcher}.
 */
public final class CloudConfigFetcher_Factory implements Factory<CloudConfigFetcher> {
  private final Provider<Context> contextProvider;

  private final Provider<PedCertificateReader> configStoreProvider;

  /**
   * The value is boxed here but unboxed to a primitive boolean in newInstance, so a provider that
   * returns null makes get throw a NullPointerException.
   */
  private final Provider<Boolean> prodProvider;

  private final Provider<PaymentServiceApi> networkServiceProvider;

  public CloudConfigFetcher_Factory(Provider<Context> contextProvider, Provider<PedCertificateReader> configStoreProvider, Provider<Boolean> prodProvider, Provider<PaymentServiceApi> networkServiceProvider) {
    this.contextProvider = contextProvider;
    this.configStoreProvider = configStoreProvider;
    this.prodProvider = prodProvider;
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public final CloudConfigFetcher get() {
    // Resolves all four providers left to right on every call and returns a new fetcher each time.
    return newInstance(contextProvider.get(), configStoreProvider.get(), prodProvider.get(), networkServiceProvider.get());
  }

  public static CloudConfigFetcher_Factory create(Provider<Context> contextProvider, Provider<PedCertificateReader> configStoreProvider, Provider<Boolean> prodProvider, Provider<PaymentServiceApi> networkServiceProvider) {
    return new CloudConfigFetcher_Factory(contextProvider, configStoreProvider, prodProvider, networkServiceProvider);
  }

  /**
   * Can be called without any providers. The argument order matches the fetcher's constructor,
   * with context first and the network service last.
   */
  public static CloudConfigFetcher newInstance(Context context, PedCertificateReader configStore, boolean prod, PaymentServiceApi networkService) {
    return new CloudConfigFetcher(context, configStore, prod, networkService);
  }
}
