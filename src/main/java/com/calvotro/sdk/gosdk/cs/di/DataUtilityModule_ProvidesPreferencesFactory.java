/*
 * Supplies SharedPreferences through DataUtilityModule.providesPreferences, with the same shape as
 * the cert-preferences factory: each get() resolves a Context and passes it to the module. Both
 * factories produce the SharedPreferences type, so which one a consumer receives depends on the
 * binding that selects this factory.
 */
package com.calvotro.sdk.gosdk.cs.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataUtilityModule_ProvidesPreferencesFactory implements Factory<SharedPreferences> {
  private final DataUtilityModule module;

  private final Provider<Context> contextProvider;

  public DataUtilityModule_ProvidesPreferencesFactory(DataUtilityModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return providesPreferences(module, contextProvider.get());
  }

  public static DataUtilityModule_ProvidesPreferencesFactory create(DataUtilityModule module,
      Provider<Context> contextProvider) {
    return new DataUtilityModule_ProvidesPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences providesPreferences(DataUtilityModule instance, Context context) {
    // If the module method returns null, NullPointerException is thrown here.
    return Preconditions.checkNotNullFromProvides(instance.providesPreferences(context));
  }
}
