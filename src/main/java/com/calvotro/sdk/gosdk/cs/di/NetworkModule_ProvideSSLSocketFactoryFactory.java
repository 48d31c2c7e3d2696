/*
 * Supplies an SSLSocketFactory from NetworkModule.provideSSLSocketFactory, built from a
 * TrustManagerFactory resolved on each get(). The result is one input of
 * NetworkModule_ProvideOkHttpClientFactory, which also receives a TrustManagerFactory of its own.
 */
package com.calvotro.sdk.gosdk.cs.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class NetworkModule_ProvideSSLSocketFactoryFactory implements Factory<SSLSocketFactory> {
  private final NetworkModule module;

  private final Provider<TrustManagerFactory> trustManagerFactoryProvider;

  public NetworkModule_ProvideSSLSocketFactoryFactory(NetworkModule module,
      Provider<TrustManagerFactory> trustManagerFactoryProvider) {
    this.module = module;
    this.trustManagerFactoryProvider = trustManagerFactoryProvider;
  }

  @Override
  public SSLSocketFactory get() {
    // The trust manager factory is resolved per call before the module runs.
    return provideSSLSocketFactory(module, trustManagerFactoryProvider.get());
  }

  public static NetworkModule_ProvideSSLSocketFactoryFactory create(NetworkModule module,
      Provider<TrustManagerFactory> trustManagerFactoryProvider) {
    return new NetworkModule_ProvideSSLSocketFactoryFactory(module, trustManagerFactoryProvider);
  }

  public static SSLSocketFactory provideSSLSocketFactory(NetworkModule instance,
      TrustManagerFactory trustManagerFactory) {
    // The incoming TrustManagerFactory is passed on as received. Only the returned socket factory
    // is checked, and a null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSSLSocketFactory(trustManagerFactory));
  }
}
