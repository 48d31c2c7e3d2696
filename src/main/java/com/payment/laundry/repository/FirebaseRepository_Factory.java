/*
 * Wires a FirebaseRepository from an ApiService and a Preferences, each obtained from its provider
 * at get() time and passed straight to the constructor.
 */
package com.payment.laundry.repository;

import com.payment.laundry.network.ApiService;
import com.payment.laundry.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseRepository_Factory implements Factory<FirebaseRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Preferences> preferencesProvider;

  public FirebaseRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Preferences> preferencesProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public FirebaseRepository get() {
    // Left-to-right argument order means the service provider is queried before the preferences
    // provider. No instance is cached, so each get() yields a new repository.
    return newInstance(apiServiceProvider.get(), preferencesProvider.get());
  }

  public static FirebaseRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Preferences> preferencesProvider) {
    return new FirebaseRepository_Factory(apiServiceProvider, preferencesProvider);
  }

  public static FirebaseRepository newInstance(ApiService apiService, Preferences preferences) {
    return new FirebaseRepository(apiService, preferences);
  }
}
