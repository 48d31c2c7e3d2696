/*
 * A Dagger factory for HttpLoggingInterceptor that needs no dependencies, so create() returns one
 * shared factory held in a nested class.
 */
package com.payment.laundry.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Gets the body-level logging interceptor through the module; it takes nothing, so one instance
 * serves every get().
 */
public final class NetworkModule_ProvideLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  @Override
  public HttpLoggingInterceptor get() {
    // Each get() asks the module again, because this factory keeps no interceptor of its own.
    return provideLoggingInterceptor();
  }

  public static NetworkModule_ProvideLoggingInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpLoggingInterceptor provideLoggingInterceptor() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideLoggingInterceptor());
  }

  /**
   * The holder class is initialised only when INSTANCE is first read, so the JVM's class loading
   * makes its creation lazy and thread-safe.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideLoggingInterceptorFactory INSTANCE = new NetworkModule_ProvideLoggingInterceptorFactory();
  }
}
