/*
 * Builds the OkHttpClient from NetworkModule.provideOkHttpClient, the factory in this package with
 * the most inputs: header and logging interceptors, a TrustManagerFactory, an SSLSocketFactory, a
 * ConnectionSpec list and a CertificatePinner. Sibling factories build several of these. The SSL
 * socket factory is made from a TrustManagerFactory, and the TrustManagerFactory from a Context,
 * SharedPreferences and CSEnvironmentUtil. Each get() resolves all six providers, then calls the
 * module once, and nothing is kept between calls.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.net.HeaderInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<HeaderInterceptor> headerInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  /**
   * Provides the trust manager factory that is passed to the module alongside the socket factory,
   * not only used to build that socket factory.
   */
  private final Provider<TrustManagerFactory> trustManagerFactoryProvider;

  /**
   * Resolved separately from trustManagerFactoryProvider. Whether the socket factory and this
   * argument share one TrustManagerFactory instance depends on how that binding is scoped.
   */
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<List<ConnectionSpec>> connectionSpecsProvider;

  /**
   * Its type matches what NetworkModule_ProvideCertificatePinnerFactory supplies, so the pinner
   * here comes from that host and preference-based construction when wired to it.
   */
  private final Provider<CertificatePinner> certificatePinnerProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<HeaderInterceptor> headerInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TrustManagerFactory> trustManagerFactoryProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<List<ConnectionSpec>> connectionSpecsProvider,
      Provider<CertificatePinner> certificatePinnerProvider) {
    this.module = module;
    this.headerInterceptorProvider = headerInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.trustManagerFactoryProvider = trustManagerFactoryProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.connectionSpecsProvider = connectionSpecsProvider;
    this.certificatePinnerProvider = certificatePinnerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments resolve left to right: header interceptor, logging interceptor, trust manager
    // factory, socket factory, specs, pinner. The socket factory may resolve its own
    // TrustManagerFactory again, depending on scope.
    return provideOkHttpClient(module, headerInterceptorProvider.get(), loggingInterceptorProvider.get(), trustManagerFactoryProvider.get(), sslSocketFactoryProvider.get(), connectionSpecsProvider.get(), certificatePinnerProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<HeaderInterceptor> headerInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<TrustManagerFactory> trustManagerFactoryProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<List<ConnectionSpec>> connectionSpecsProvider,
      Provider<CertificatePinner> certificatePinnerProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, headerInterceptorProvider, loggingInterceptorProvider, trustManagerFactoryProvider, sslSocketFactoryProvider, connectionSpecsProvider, certificatePinnerProvider);
  }

  public static OkHttpClient provideOkHttpClient(NetworkModule instance,
      HeaderInterceptor headerInterceptor, HttpLoggingInterceptor loggingInterceptor,
      TrustManagerFactory trustManagerFactory, SSLSocketFactory sslSocketFactory,
      List<ConnectionSpec> connectionSpecs, CertificatePinner certificatePinner) {
    // Only the finished client is null-checked here, and a null throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(headerInterceptor, loggingInterceptor, trustManagerFactory, sslSocketFactory, connectionSpecs, certificatePinner));
  }
}
