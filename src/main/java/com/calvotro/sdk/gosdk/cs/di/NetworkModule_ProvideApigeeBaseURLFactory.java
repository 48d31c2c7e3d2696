/*
 * Supplies the String from NetworkModule.provideApigeeBaseURL, computed from a CSEnvironmentUtil
 * fetched on each get(). Several factories in this package produce a bare String, so the value a
 * consumer gets depends on which binding selects this factory, not on its type.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideApigeeBaseURLFactory implements Factory<String> {
  private final NetworkModule module;

  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  public NetworkModule_ProvideApigeeBaseURLFactory(NetworkModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    this.module = module;
    this.environmentUtilProvider = environmentUtilProvider;
  }

  @Override
  public String get() {
    // The environment utility is resolved per call, so nothing here caches the URL between calls.
    return provideApigeeBaseURL(module, environmentUtilProvider.get());
  }

  public static NetworkModule_ProvideApigeeBaseURLFactory create(NetworkModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    return new NetworkModule_ProvideApigeeBaseURLFactory(module, environmentUtilProvider);
  }

  public static String provideApigeeBaseURL(NetworkModule instance,
      CSEnvironmentUtil environmentUtil) {
    // A null URL from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideApigeeBaseURL(environmentUtil));
  }
}
