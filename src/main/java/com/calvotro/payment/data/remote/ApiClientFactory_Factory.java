package com.calvotro.payment.data.remote;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link ApiClientFactory}.
 */
public final class ApiClientFactory_Factory implements Factory<ApiClientFactory> {
  private final Provider<Context> contextProvider;

  public ApiClientFactory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final ApiClientFactory get() {
    // Resolves the context provider on every call and returns a new client factory each time.
    return newInstance(contextProvider.get());
  }

  public static ApiClientFactory_Factory create(Provider<Context> contextProvider) {
    return new ApiClientFactory_Factory(contextProvider);
  }

  public static ApiClientFactory newInstance(Context context) {
    return new ApiClientFactory(context);
  }
}
