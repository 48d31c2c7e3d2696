/*
 * Builds an OkHttpClient through NetworkModule.provideCertificateOkHttpClient from four inputs: a
 * HeaderInterceptor, an HttpLoggingInterceptor, a ConnectionSpec list and a host String. Unlike
 * NetworkModule_ProvideOkHttpClientFactory, it takes no TrustManagerFactory, SSLSocketFactory or
 * CertificatePinner. Each get() resolves all four providers and then calls the module once. No
 * client is kept here, so sharing one client depends on the scope where this factory is wired.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.net.HeaderInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideCertificateOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<HeaderInterceptor> headerInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<List<ConnectionSpec>> connectionSpecsProvider;

  /**
   * Supplies the host String passed last to the module. Since any String binding fits this type,
   * it must be connected to the intended host binding.
   */
  private final Provider<String> apigeeHostProvider;

  public NetworkModule_ProvideCertificateOkHttpClientFactory(NetworkModule module,
      Provider<HeaderInterceptor> headerInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<List<ConnectionSpec>> connectionSpecsProvider,
      Provider<String> apigeeHostProvider) {
    this.module = module;
    this.headerInterceptorProvider = headerInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.connectionSpecsProvider = connectionSpecsProvider;
    this.apigeeHostProvider = apigeeHostProvider;
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates arguments left to right: header interceptor, logging interceptor, connection
    // specs, then host. An exception from any provider stops the build before the module method
    // runs.
    return provideCertificateOkHttpClient(module, headerInterceptorProvider.get(), loggingInterceptorProvider.get(), connectionSpecsProvider.get(), apigeeHostProvider.get());
  }

  public static NetworkModule_ProvideCertificateOkHttpClientFactory create(NetworkModule module,
      Provider<HeaderInterceptor> headerInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<List<ConnectionSpec>> connectionSpecsProvider,
      Provider<String> apigeeHostProvider) {
    return new NetworkModule_ProvideCertificateOkHttpClientFactory(module, headerInterceptorProvider, loggingInterceptorProvider, connectionSpecsProvider, apigeeHostProvider);
  }

  public static OkHttpClient provideCertificateOkHttpClient(NetworkModule instance,
      HeaderInterceptor headerInterceptor, HttpLoggingInterceptor loggingInterceptor,
      List<ConnectionSpec> connectionSpecs, String apigeeHost) {
    // The built client is null-checked, so a null from the module throws NullPointerException
    // here.
    return Preconditions.checkNotNullFromProvides(instance.provideCertificateOkHttpClient(headerInterceptor, loggingInterceptor, connectionSpecs, apigeeHost));
  }
}
