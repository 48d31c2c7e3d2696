/*
 * Supplies a BraterixActivity with a TransactionsViewModel, either through injectMembers using the
 * stored provider or by passing a ready instance to the static injectViewModel.
 */
package com.payment.laundry.ui.screens.braterix;

import com.payment.laundry.ui.viewModels.TransactionsViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes BraterixActivity's TransactionsViewModel field directly, so that field must stay
 * non-private.
 */
public final class BraterixActivity_MembersInjector implements MembersInjector<BraterixActivity> {
  /**
   * Kept as a provider so no view model exists until injectMembers asks for one.
   */
  private final Provider<TransactionsViewModel> viewModelProvider;

  public BraterixActivity_MembersInjector(Provider<TransactionsViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<BraterixActivity> create(
      Provider<TransactionsViewModel> viewModelProvider) {
    return new BraterixActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(BraterixActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectViewModel(BraterixActivity instance, TransactionsViewModel viewModel) {
    // The value is stored as given with no null check, and it overwrites any earlier value.
    instance.viewModel = viewModel;
  }
}
