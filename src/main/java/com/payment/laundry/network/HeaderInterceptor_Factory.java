/*
 * Creates HeaderInterceptor instances by calling the constructor directly with Preferences from
 * the provider, a fresh interceptor on every get(), unlike
 * NetworkModule_ProvideHeaderInterceptorFactory, which goes through the module.
 */
package com.payment.laundry.network;

import com.payment.laundry.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HeaderInterceptor_Factory implements Factory<HeaderInterceptor> {
  private final Provider<Preferences> preferencesProvider;

  public HeaderInterceptor_Factory(Provider<Preferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public HeaderInterceptor get() {
    return newInstance(preferencesProvider.get());
  }

  public static HeaderInterceptor_Factory create(Provider<Preferences> preferencesProvider) {
    return new HeaderInterceptor_Factory(preferencesProvider);
  }

  public static HeaderInterceptor newInstance(Preferences preferences) {
    // No null check is needed here because a constructor call cannot yield null.
    return new HeaderInterceptor(preferences);
  }
}
