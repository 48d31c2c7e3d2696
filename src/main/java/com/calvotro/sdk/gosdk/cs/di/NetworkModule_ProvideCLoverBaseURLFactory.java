/*
 * Supplies the String from NetworkModule.provideCLoverBaseURL, computed from a CSEnvironmentUtil
 * resolved on every get(). Like the other URL and host factories here, it yields a plain String,
 * so consumers must be wired to this exact binding.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideCLoverBaseURLFactory implements Factory<String> {
  private final NetworkModule module;

  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  public NetworkModule_ProvideCLoverBaseURLFactory(NetworkModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    this.module = module;
    this.environmentUtilProvider = environmentUtilProvider;
  }

  @Override
  public String get() {
    // No value is stored, so each call asks the module again with a freshly resolved environment
    // utility.
    return provideCLoverBaseURL(module, environmentUtilProvider.get());
  }

  public static NetworkModule_ProvideCLoverBaseURLFactory create(NetworkModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    return new NetworkModule_ProvideCLoverBaseURLFactory(module, environmentUtilProvider);
  }

  public static String provideCLoverBaseURL(NetworkModule instance,
      CSEnvironmentUtil environmentUtil) {
    // If the module returns null, NullPointerException is thrown here.
    return Preconditions.checkNotNullFromProvides(instance.provideCLoverBaseURL(environmentUtil));
  }
}
