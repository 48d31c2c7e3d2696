/*
 * Supplies a TrustManagerFactory from NetworkModule.provideTrustManagerFactory using a Context,
 * SharedPreferences and CSEnvironmentUtil, each resolved on every get(). The SSLSocketFactory and
 * main OkHttpClient factories in this package both declare a provider of this type. The
 * SharedPreferences parameter carries no distinguishing type, so which preference binding it
 * receives is decided where this factory is created.
 */
package com.calvotro.sdk.gosdk.cs.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;

import dagger.internal.Factory;

import javax.inject.Provider;
import javax.net.ssl.TrustManagerFactory;

public final class NetworkModule_ProvideTrustManagerFactoryFactory implements Factory<TrustManagerFactory> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  /**
   * Two factories in this package produce SharedPreferences. This provider must be connected to
   * the one the trust manager setup expects.
   */
  private final Provider<SharedPreferences> sharedPrefProvider;

  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  public NetworkModule_ProvideTrustManagerFactoryFactory(NetworkModule module,
      Provider<Context> contextProvider, Provider<SharedPreferences> sharedPrefProvider,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedPrefProvider = sharedPrefProvider;
    this.environmentUtilProvider = environmentUtilProvider;
  }

  @Override
  public TrustManagerFactory get() {
    // Arguments resolve in order: context, preferences, then environment utility.
    return provideTrustManagerFactory(module, contextProvider.get(), sharedPrefProvider.get(), environmentUtilProvider.get());
  }

  public static NetworkModule_ProvideTrustManagerFactoryFactory create(NetworkModule module,
      Provider<Context> contextProvider, Provider<SharedPreferences> sharedPrefProvider,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    return new NetworkModule_ProvideTrustManagerFactoryFactory(module, contextProvider, sharedPrefProvider, environmentUtilProvider);
  }

  public static TrustManagerFactory provideTrustManagerFactory(NetworkModule instance,
      Context context, SharedPreferences sharedPref, CSEnvironmentUtil environmentUtil) {
    // Unlike the other factories here, the module result is returned without
    // Preconditions.checkNotNullFromProvides. A null from the module reaches callers as null
    // instead of throwing.
    return instance.provideTrustManagerFactory(context, sharedPref, environmentUtil);
  }
}
