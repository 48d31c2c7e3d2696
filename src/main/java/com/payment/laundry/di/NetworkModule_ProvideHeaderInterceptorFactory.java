/*
 * Builds a HeaderInterceptor from Preferences by way of
 * NetworkModule.INSTANCE.provideHeaderInterceptor, looking up Preferences from its provider on
 * every get().
 */
package com.payment.laundry.di;

import com.payment.laundry.network.HeaderInterceptor;
import com.payment.laundry.utils.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideHeaderInterceptorFactory implements Factory<HeaderInterceptor> {
  private final Provider<Preferences> preferencesProvider;

  public NetworkModule_ProvideHeaderInterceptorFactory(Provider<Preferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public HeaderInterceptor get() {
    return provideHeaderInterceptor(preferencesProvider.get());
  }

  public static NetworkModule_ProvideHeaderInterceptorFactory create(
      Provider<Preferences> preferencesProvider) {
    return new NetworkModule_ProvideHeaderInterceptorFactory(preferencesProvider);
  }

  public static HeaderInterceptor provideHeaderInterceptor(Preferences preferences) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so a null
    // interceptor never reaches the OkHttpClient factory that takes a HeaderInterceptor provider.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideHeaderInterceptor(preferences));
  }
}
