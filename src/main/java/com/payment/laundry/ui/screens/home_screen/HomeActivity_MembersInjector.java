/*
 * Sets a HomeActivity's HomeViewModel field from a provider. The static injectViewModel can be
 * used on its own when a view model is already at hand.
 */
package com.payment.laundry.ui.screens.home_screen;

import com.payment.laundry.ui.viewModels.HomeViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<HomeViewModel> viewModelProvider;

  public HomeActivity_MembersInjector(Provider<HomeViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  /**
   * Same result as the constructor, but the injector is returned typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<HomeActivity> create(Provider<HomeViewModel> viewModelProvider) {
    return new HomeActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectViewModel(HomeActivity instance, HomeViewModel viewModel) {
    // Overwrites any value already in the field without checking it.
    instance.viewModel = viewModel;
  }
}
