/*
 * Fills a PaystriActivity's view-model and preferences fields from two providers captured at
 * construction. injectMembers resolves each provider once per call and routes the value through a
 * static setter, so callers holding ready objects can set either field alone.
 */
package com.payment.laundry.ui.screens.paystri;

import com.payment.laundry.ui.viewModels.PayStriViewModel;
import com.payment.laundry.utils.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaystriActivity_MembersInjector implements MembersInjector<PaystriActivity> {
  private final Provider<PayStriViewModel> viewModelProvider;

  private final Provider<Preferences> preferencesProvider;

  public PaystriActivity_MembersInjector(Provider<PayStriViewModel> viewModelProvider,
      Provider<Preferences> preferencesProvider) {
    this.viewModelProvider = viewModelProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<PaystriActivity> create(
      Provider<PayStriViewModel> viewModelProvider, Provider<Preferences> preferencesProvider) {
    return new PaystriActivity_MembersInjector(viewModelProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(PaystriActivity instance) {
    // The view model is written before preferences. The two setters are independent, so swapping
    // them changes nothing here.
    injectViewModel(instance, viewModelProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectViewModel(PaystriActivity instance, PayStriViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectPreferences(PaystriActivity instance, Preferences preferences) {
    // This direct assignment needs the field to be non-private and visible within this package.
    instance.preferences = preferences;
  }
}
