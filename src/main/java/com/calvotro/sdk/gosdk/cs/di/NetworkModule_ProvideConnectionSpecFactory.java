/*
 * Supplies the List<ConnectionSpec> from NetworkModule.provideConnectionSpec with no dependencies.
 * All three OkHttpClient factories in this package take this list type, and every get() calls the
 * module again.
 */
package com.calvotro.sdk.gosdk.cs.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import okhttp3.ConnectionSpec;

public final class NetworkModule_ProvideConnectionSpecFactory implements Factory<List<ConnectionSpec>> {
  private final NetworkModule module;

  public NetworkModule_ProvideConnectionSpecFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public List<ConnectionSpec> get() {
    return provideConnectionSpec(module);
  }

  public static NetworkModule_ProvideConnectionSpecFactory create(NetworkModule module) {
    return new NetworkModule_ProvideConnectionSpecFactory(module);
  }

  public static List<ConnectionSpec> provideConnectionSpec(NetworkModule instance) {
    // A null list from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideConnectionSpec());
  }
}
