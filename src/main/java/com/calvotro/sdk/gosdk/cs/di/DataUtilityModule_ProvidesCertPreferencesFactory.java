/*
 * Supplies SharedPreferences through DataUtilityModule.providesCertPreferences. Each get() first
 * pulls a Context from contextProvider and then hands it to the module method. Nothing is cached,
 * so whether callers share one instance depends on how this binding is scoped.
 */
package com.calvotro.sdk.gosdk.cs.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataUtilityModule_ProvidesCertPreferencesFactory implements Factory<SharedPreferences> {
  private final DataUtilityModule module;

  private final Provider<Context> contextProvider;

  public DataUtilityModule_ProvidesCertPreferencesFactory(DataUtilityModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The context is looked up on every call, not once at construction.
    return providesCertPreferences(module, contextProvider.get());
  }

  public static DataUtilityModule_ProvidesCertPreferencesFactory create(DataUtilityModule module,
      Provider<Context> contextProvider) {
    return new DataUtilityModule_ProvidesCertPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences providesCertPreferences(DataUtilityModule instance,
      Context context) {
    // A null returned by the module throws NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.providesCertPreferences(context));
  }
}
