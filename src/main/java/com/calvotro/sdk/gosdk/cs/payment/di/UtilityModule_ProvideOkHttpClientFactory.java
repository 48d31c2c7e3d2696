/*
 * Dagger factory that takes an OkHttpClient from one provider and passes it through the module's
 * provideOkHttpClient, which returns the client to inject. The result is checked for null, so a
 * null from the module raises NullPointerException instead of spreading into Retrofit setup.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * This factory creates a factory for references to OkHttpClient.
 * Provides a factory of provideOkHttpClient()
 */
public final class UtilityModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final UtilityModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public UtilityModule_ProvideOkHttpClientFactory(UtilityModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public final OkHttpClient get() {
    // The input client comes from a separate provider binding, so this binding depends on that one
    // being resolvable.
    return provideOkHttpClient(module, okHttpClientProvider.get());
  }

  public static UtilityModule_ProvideOkHttpClientFactory create(UtilityModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new UtilityModule_ProvideOkHttpClientFactory(module, okHttpClientProvider);
  }

  public static OkHttpClient provideOkHttpClient(UtilityModule instance,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(okHttpClient));
  }
}
