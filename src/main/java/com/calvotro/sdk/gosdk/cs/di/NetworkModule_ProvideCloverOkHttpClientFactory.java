/*
 * Builds an OkHttpClient through NetworkModule.provideCloverOkHttpClient using only a
 * ConnectionSpec list and an HttpLoggingInterceptor. Unlike the other two OkHttpClient factories
 * here, it takes no header interceptor, trust manager, socket factory or pinner. Three factories
 * yield OkHttpClient, so the binding that selects this one decides which client a consumer gets.
 */
package com.calvotro.sdk.gosdk.cs.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideCloverOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<List<ConnectionSpec>> connectionSpecsProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public NetworkModule_ProvideCloverOkHttpClientFactory(NetworkModule module,
      Provider<List<ConnectionSpec>> connectionSpecsProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.module = module;
    this.connectionSpecsProvider = connectionSpecsProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Connection specs are resolved before the logging interceptor, the reverse of the certificate
    // client factory. Their types differ, so swapping them fails to compile.
    return provideCloverOkHttpClient(module, connectionSpecsProvider.get(), loggingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideCloverOkHttpClientFactory create(NetworkModule module,
      Provider<List<ConnectionSpec>> connectionSpecsProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new NetworkModule_ProvideCloverOkHttpClientFactory(module, connectionSpecsProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient provideCloverOkHttpClient(NetworkModule instance,
      List<ConnectionSpec> connectionSpecs, HttpLoggingInterceptor loggingInterceptor) {
    // A null client from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideCloverOkHttpClient(connectionSpecs, loggingInterceptor));
  }
}
