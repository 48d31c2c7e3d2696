/*
 * Builds the Retrofit binding from three upstream providers: the OkHttp client, the Gson converter
 * factory and a base URL string. get() resolves each provider and hands the values to the module's
 * providesRetrofit. This factory holds only provider references and never keeps the Retrofit it
 * returns.
 */
package com.calvotro.sdk.gosdk.cs.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkModule_ProvidesRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<GsonConverterFactory> converterFactoryProvider;

  private final Provider<String> baseURLProvider;

  public NetworkModule_ProvidesRetrofitFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> converterFactoryProvider, Provider<String> baseURLProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.baseURLProvider = baseURLProvider;
  }

  @Override
  public Retrofit get() {
    // Providers are resolved left to right in argument order: the client first, then the converter
    // factory, then the base URL. If any one throws, the ones after it are not called and the
    // module method never runs.
    return providesRetrofit(module, okHttpClientProvider.get(), converterFactoryProvider.get(), baseURLProvider.get());
  }

  public static NetworkModule_ProvidesRetrofitFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> converterFactoryProvider, Provider<String> baseURLProvider) {
    return new NetworkModule_ProvidesRetrofitFactory(module, okHttpClientProvider, converterFactoryProvider, baseURLProvider);
  }

  public static Retrofit providesRetrofit(NetworkModule instance, OkHttpClient okHttpClient,
      GsonConverterFactory converterFactory, String baseURL) {
    // A null Retrofit from the module fails here with a NullPointerException rather than reaching
    // the service factories that take a Retrofit.
    return Preconditions.checkNotNullFromProvides(instance.providesRetrofit(okHttpClient, converterFactory, baseURL));
  }
}
