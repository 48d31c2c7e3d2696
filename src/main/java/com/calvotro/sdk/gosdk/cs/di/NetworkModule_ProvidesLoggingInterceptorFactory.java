/*
 * Supplies the HTTP logging interceptor to Dagger by calling the module's provider method on every
 * get(). No instance is kept here, so whether callers share one interceptor depends on how the
 * binding is scoped.
 */
package com.calvotro.sdk.gosdk.cs.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvidesLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final NetworkModule module;

  public NetworkModule_ProvidesLoggingInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return providesLoggingInterceptor(module);
  }

  public static NetworkModule_ProvidesLoggingInterceptorFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesLoggingInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor providesLoggingInterceptor(NetworkModule instance) {
    // Throws a NullPointerException if the module method returns null, since a provides method may
    // not yield null.
    return Preconditions.checkNotNullFromProvides(instance.providesLoggingInterceptor());
  }
}
