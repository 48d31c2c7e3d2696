/*
 * Exposes a HeaderInterceptor as the general okhttp3 Interceptor type by passing it through
 * NetworkModule.providesHeaderInterceptor. Within this package, the two client factories that take
 * headers ask for HeaderInterceptor directly, not for this Interceptor binding.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.net.HeaderInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class NetworkModule_ProvidesHeaderInterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  private final Provider<HeaderInterceptor> headerInterceptorProvider;

  public NetworkModule_ProvidesHeaderInterceptorFactory(NetworkModule module,
      Provider<HeaderInterceptor> headerInterceptorProvider) {
    this.module = module;
    this.headerInterceptorProvider = headerInterceptorProvider;
  }

  @Override
  public Interceptor get() {
    // The header interceptor is resolved on each call, then handed to the module, which returns it
    // as an Interceptor.
    return providesHeaderInterceptor(module, headerInterceptorProvider.get());
  }

  public static NetworkModule_ProvidesHeaderInterceptorFactory create(NetworkModule module,
      Provider<HeaderInterceptor> headerInterceptorProvider) {
    return new NetworkModule_ProvidesHeaderInterceptorFactory(module, headerInterceptorProvider);
  }

  public static Interceptor providesHeaderInterceptor(NetworkModule instance,
      HeaderInterceptor headerInterceptor) {
    // A null from the module throws NullPointerException here rather than being returned as the
    // Interceptor.
    return Preconditions.checkNotNullFromProvides(instance.providesHeaderInterceptor(headerInterceptor));
  }
}
