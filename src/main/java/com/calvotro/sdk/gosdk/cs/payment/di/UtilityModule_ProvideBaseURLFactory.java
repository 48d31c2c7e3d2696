/*
 * Dagger factory that gets the base URL by handing a Retrofit instance from its provider to the
 * module's provideBaseURL. The static helper does the work for both get() and direct callers and
 * rejects a null result.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.net.URL;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * This factory provides the base URL.
 * Provides a factory of provideBaseURL()
 */
public final class UtilityModule_ProvideBaseURLFactory implements Factory<URL> {
  private final UtilityModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UtilityModule_ProvideBaseURLFactory(UtilityModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public final URL get() {
    // A Retrofit instance is fetched on every call before the module turns it into a URL.
    return provideBaseURL(module, retrofitProvider.get());
  }

  public static UtilityModule_ProvideBaseURLFactory create(UtilityModule module,
      Provider<Retrofit> retrofitProvider) {
    return new UtilityModule_ProvideBaseURLFactory(module, retrofitProvider);
  }

  public static URL provideBaseURL(UtilityModule instance, Retrofit retrofit) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so
    // injection sites never receive a null URL.
    return Preconditions.checkNotNullFromProvides(instance.provideBaseURL(retrofit));
  }
}
