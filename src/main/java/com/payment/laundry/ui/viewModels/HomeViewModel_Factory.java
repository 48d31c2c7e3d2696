/*
 * Creates HomeViewModel instances in two steps. First comes constructor injection with a
 * FirebaseRepository and Preferences, then a field write of a PayStriViewModel through
 * HomeViewModel_MembersInjector. All three providers are held from construction and each is
 * resolved once per get(), so every HomeViewModel receives values fetched afresh from them.
 */
package com.payment.laundry.ui.viewModels;

import com.payment.laundry.repository.FirebaseRepository;
import com.payment.laundry.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<FirebaseRepository> repositoryProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<PayStriViewModel> payStriViewModelProvider;

  public HomeViewModel_Factory(Provider<FirebaseRepository> repositoryProvider,
      Provider<Preferences> preferencesProvider,
      Provider<PayStriViewModel> payStriViewModelProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.payStriViewModelProvider = payStriViewModelProvider;
  }

  @Override
  public HomeViewModel get() {
    // The constructor runs before the field is set, so HomeViewModel's constructor cannot rely on
    // payStriViewModel having been injected yet.
    HomeViewModel instance = newInstance(repositoryProvider.get(), preferencesProvider.get());
    HomeViewModel_MembersInjector.injectPayStriViewModel(instance, payStriViewModelProvider.get());
    return instance;
  }

  public static HomeViewModel_Factory create(Provider<FirebaseRepository> repositoryProvider,
      Provider<Preferences> preferencesProvider,
      Provider<PayStriViewModel> payStriViewModelProvider) {
    return new HomeViewModel_Factory(repositoryProvider, preferencesProvider, payStriViewModelProvider);
  }

  /**
   * newInstance alone skips the field injection. Callers using it must set payStriViewModel
   * themselves, for example via HomeViewModel_MembersInjector.injectPayStriViewModel.
   */
  public static HomeViewModel newInstance(FirebaseRepository repository,
      Preferences preferences) {
    return new HomeViewModel(repository, preferences);
  }
}
