/*
 * Supplies the String from NetworkModule.provideApigeeHost for a CSEnvironmentUtil taken from its
 * provider on each get(). Because the result is a plain String, it cannot be told apart by type
 * from the base-URL strings built by sibling factories.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideApigeeHostFactory implements Factory<String> {
  private final NetworkModule module;

  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  public NetworkModule_ProvideApigeeHostFactory(NetworkModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    this.module = module;
    this.environmentUtilProvider = environmentUtilProvider;
  }

  @Override
  public String get() {
    // The environment utility is fetched fresh for every call before the module runs.
    return provideApigeeHost(module, environmentUtilProvider.get());
  }

  public static NetworkModule_ProvideApigeeHostFactory create(NetworkModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    return new NetworkModule_ProvideApigeeHostFactory(module, environmentUtilProvider);
  }

  public static String provideApigeeHost(NetworkModule instance,
      CSEnvironmentUtil environmentUtil) {
    // A null host from the module throws NullPointerException rather than being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideApigeeHost(environmentUtil));
  }
}
