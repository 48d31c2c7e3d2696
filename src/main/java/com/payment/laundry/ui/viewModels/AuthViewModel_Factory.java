/*
 * Builds AuthViewModel instances by constructor injection, taking Preferences and AuthRepository
 * from two providers. get() resolves both providers on every call and passes them to newInstance,
 * which uses new, so each get() yields a separate AuthViewModel. newInstance can also be called
 * directly with objects already built.
 */
package com.payment.laundry.ui.viewModels;

import com.payment.laundry.repository.AuthRepository;
import com.payment.laundry.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<Preferences> preferencesProvider;

  private final Provider<AuthRepository> repositoryProvider;

  public AuthViewModel_Factory(Provider<Preferences> preferencesProvider,
      Provider<AuthRepository> repositoryProvider) {
    this.preferencesProvider = preferencesProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AuthViewModel get() {
    // Argument order must match the AuthViewModel constructor: preferences first, repository
    // second.
    return newInstance(preferencesProvider.get(), repositoryProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<Preferences> preferencesProvider,
      Provider<AuthRepository> repositoryProvider) {
    return new AuthViewModel_Factory(preferencesProvider, repositoryProvider);
  }

  public static AuthViewModel newInstance(Preferences preferences, AuthRepository repository) {
    return new AuthViewModel(preferences, repository);
  }
}
