/*
 * Supplies Preferences objects to Dagger's dependency graph: each get call fetches a Context from
 * the injected provider and builds a new Preferences from it, with nothing cached here.
 */
package com.payment.laundry.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({"unchecked","rawtypes"})
public final class Preferences_Factory implements Factory<Preferences> {
  private final Provider<Context> contextProvider;

  public Preferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Preferences get() {
    return newInstance(contextProvider.get());
  }

  public static Preferences_Factory create(Provider<Context> contextProvider) {
    return new Preferences_Factory(contextProvider);
  }

  // Lets callers build a Preferences from a Context they already hold, without going through the
  // provider.
  public static Preferences newInstance(Context context) {
    return new Preferences(context);
  }
}
