/*
 * Dagger factory that gets SharedPreferences by passing a Context from its provider to the
 * module's provideSharedPreference. The static helper serves both get() and direct callers and
 * throws NullPointerException if the module returns null.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UtilityModule_ProvideSharedPreferenceFactory implements Factory<SharedPreferences> {
  private final UtilityModule module;

  private final Provider<Context> contextProvider;

  public UtilityModule_ProvideSharedPreferenceFactory(UtilityModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public final SharedPreferences get() {
    // The Context is fetched on every call, so whether the same preferences object comes back
    // depends on the module and the Context binding.
    return provideSharedPreference(module, contextProvider.get());
  }

  public static UtilityModule_ProvideSharedPreferenceFactory create(UtilityModule module,
      Provider<Context> contextProvider) {
    return new UtilityModule_ProvideSharedPreferenceFactory(module, contextProvider);
  }

  public static SharedPreferences provideSharedPreference(UtilityModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreference(context));
  }
}
