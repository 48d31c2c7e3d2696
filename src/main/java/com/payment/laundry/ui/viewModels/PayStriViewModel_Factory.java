/*
 * Builds PayStriViewModel instances from a PaymentRepository, Preferences and an Android Context,
 * each taken from its own provider. get() resolves all three on every call and forwards them in
 * constructor order to newInstance, so each call gives a separate view model.
 */
package com.payment.laundry.ui.viewModels;

import android.content.Context;

import com.payment.laundry.repository.PaymentRepository;
import com.payment.laundry.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PayStriViewModel_Factory implements Factory<PayStriViewModel> {
  private final Provider<PaymentRepository> repositoryProvider;

  private final Provider<Preferences> preferencesProvider;

  /**
   * Held as a provider so the Context is looked up only when get() runs, not when the factory is
   * built.
   */
  private final Provider<Context> contextProvider;

  public PayStriViewModel_Factory(Provider<PaymentRepository> repositoryProvider,
      Provider<Preferences> preferencesProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PayStriViewModel get() {
    return newInstance(repositoryProvider.get(), preferencesProvider.get(), contextProvider.get());
  }

  public static PayStriViewModel_Factory create(Provider<PaymentRepository> repositoryProvider,
      Provider<Preferences> preferencesProvider, Provider<Context> contextProvider) {
    return new PayStriViewModel_Factory(repositoryProvider, preferencesProvider, contextProvider);
  }

  public static PayStriViewModel newInstance(PaymentRepository repository, Preferences preferences,
      Context context) {
    // Arguments pass straight through. The order (repository, preferences, context) must match
    // PayStriViewModel's constructor.
    return new PayStriViewModel(repository, preferences, context);
  }
}
