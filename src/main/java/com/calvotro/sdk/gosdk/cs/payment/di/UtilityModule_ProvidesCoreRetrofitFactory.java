/*
 * Dagger factory that builds the core Retrofit instance through the module from four values: an
 * OkHttpClient, a Jackson ObjectMapper, a default CallAdapter.Factory and a CSEnvironmentUtil. The
 * constructor and create() only store the providers. Each get() pulls one value from every
 * provider in constructor order and hands them to providesCoreRetrofit, which delegates to the
 * module and rejects a null result. This Retrofit is what the base URL factory reads its URL from,
 * so that binding depends on this one.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public final class UtilityModule_ProvidesCoreRetrofitFactory implements Factory<Retrofit> {
  private final UtilityModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ObjectMapper> mapperProvider;

  /**
   * This provider is the binding that the module's default call adapter factory fills.
   */
  private final Provider<CallAdapter.Factory> defaultCallAdapterFactoryProvider;

  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  public UtilityModule_ProvidesCoreRetrofitFactory(UtilityModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<ObjectMapper> mapperProvider,
      Provider<CallAdapter.Factory> defaultCallAdapterFactoryProvider,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.mapperProvider = mapperProvider;
    this.defaultCallAdapterFactoryProvider = defaultCallAdapterFactoryProvider;
    this.environmentUtilProvider = environmentUtilProvider;
  }

  @Override
  public final Retrofit get() {
    // Every get() asks all four providers again, so a new Retrofit is built each time unless the
    // graph scopes this binding.
    return providesCoreRetrofit(module, okHttpClientProvider.get(), mapperProvider.get(), defaultCallAdapterFactoryProvider.get(), environmentUtilProvider.get());
  }

  public static UtilityModule_ProvidesCoreRetrofitFactory create(UtilityModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<ObjectMapper> mapperProvider,
      Provider<CallAdapter.Factory> defaultCallAdapterFactoryProvider,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    return new UtilityModule_ProvidesCoreRetrofitFactory(module, okHttpClientProvider, mapperProvider, defaultCallAdapterFactoryProvider, environmentUtilProvider);
  }

  public static Retrofit providesCoreRetrofit(UtilityModule instance, OkHttpClient okHttpClient,
      ObjectMapper mapper, CallAdapter.Factory defaultCallAdapterFactory,
      CSEnvironmentUtil environmentUtil) {
    // A null Retrofit from the module raises NullPointerException here rather than failing later
    // when a service interface is created.
    return Preconditions.checkNotNullFromProvides(instance.providesCoreRetrofit(okHttpClient, mapper, defaultCallAdapterFactory, environmentUtil));
  }
}
