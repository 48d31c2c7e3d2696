/*
 * Builds TransactionsViewModel instances from a FirebaseRepository and Preferences, resolving both
 * providers on every get() and passing them to newInstance. create and the constructor give the
 * same factory, and newInstance serves callers that already hold both objects.
 */
package com.payment.laundry.ui.viewModels;

import com.payment.laundry.repository.FirebaseRepository;
import com.payment.laundry.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionsViewModel_Factory implements Factory<TransactionsViewModel> {
  private final Provider<FirebaseRepository> repositoryProvider;

  private final Provider<Preferences> preferencesProvider;

  public TransactionsViewModel_Factory(Provider<FirebaseRepository> repositoryProvider,
      Provider<Preferences> preferencesProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public TransactionsViewModel get() {
    // The repository is resolved before preferences, matching the constructor's parameter order.
    return newInstance(repositoryProvider.get(), preferencesProvider.get());
  }

  public static TransactionsViewModel_Factory create(
      Provider<FirebaseRepository> repositoryProvider, Provider<Preferences> preferencesProvider) {
    return new TransactionsViewModel_Factory(repositoryProvider, preferencesProvider);
  }

  public static TransactionsViewModel newInstance(FirebaseRepository repository,
      Preferences preferences) {
    return new TransactionsViewModel(repository, preferences);
  }
}
