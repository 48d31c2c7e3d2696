/*
 * Supplies NetworkErrorStrings from NetworkModule.provideNetworkErrorStrings, built from a Context
 * resolved on each get(). The factory keeps no state besides the module and the context provider,
 * so every call builds the strings object through the module again.
 */
package com.calvotro.sdk.gosdk.cs.di;

import android.content.Context;

import com.calvotro.sdk.gosdk.cs.net.NetworkErrorStrings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideNetworkErrorStringsFactory implements Factory<NetworkErrorStrings> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideNetworkErrorStringsFactory(NetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkErrorStrings get() {
    // The context is fetched per call, so the module always receives whatever context the provider
    // currently yields.
    return provideNetworkErrorStrings(module, contextProvider.get());
  }

  public static NetworkModule_ProvideNetworkErrorStringsFactory create(NetworkModule module,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideNetworkErrorStringsFactory(module, contextProvider);
  }

  public static NetworkErrorStrings provideNetworkErrorStrings(NetworkModule instance,
      Context context) {
    // If the module returns null, NullPointerException is thrown instead of injecting null.
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkErrorStrings(context));
  }
}
