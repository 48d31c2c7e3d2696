/*
 * Supplies a Preferences object to the Dagger graph. It takes a Context from its provider and
 * passes it to AppModule.INSTANCE.providePreferences on every get(), so any reuse of the result
 * comes from the module or the component, not from here.
 */
package com.payment.laundry.di;

import android.content.Context;

import com.payment.laundry.utils.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePreferencesFactory implements Factory<Preferences> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvidePreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Preferences get() {
    return providePreferences(contextProvider.get());
  }

  public static AppModule_ProvidePreferencesFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvidePreferencesFactory(contextProvider);
  }

  public static Preferences providePreferences(Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so get()
    // never hands out a null Preferences.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePreferences(context));
  }
}
