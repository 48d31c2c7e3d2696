/*
 * Assigns the payStriViewModel field of an existing HomeViewModel from a provider.
 * HomeViewModel_Factory calls the static setter directly right after construction rather than
 * going through an instance of this class.
 */
package com.payment.laundry.ui.viewModels;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeViewModel_MembersInjector implements MembersInjector<HomeViewModel> {
  private final Provider<PayStriViewModel> payStriViewModelProvider;

  public HomeViewModel_MembersInjector(Provider<PayStriViewModel> payStriViewModelProvider) {
    this.payStriViewModelProvider = payStriViewModelProvider;
  }

  public static MembersInjector<HomeViewModel> create(
      Provider<PayStriViewModel> payStriViewModelProvider) {
    return new HomeViewModel_MembersInjector(payStriViewModelProvider);
  }

  @Override
  public void injectMembers(HomeViewModel instance) {
    injectPayStriViewModel(instance, payStriViewModelProvider.get());
  }

  public static void injectPayStriViewModel(HomeViewModel instance,
      PayStriViewModel payStriViewModel) {
    // This is a plain field write with no null check. Whatever the caller passes, including null,
    // is stored.
    instance.payStriViewModel = payStriViewModel;
  }
}
