/*
 * Fills two view-model fields of a MyFirebaseMessagingService from providers held since
 * construction. injectMembers pulls one value from each provider and hands it to a static setter
 * that writes the field directly, so both fields must be reachable from this package. The static
 * setters can also be called on their own with values obtained elsewhere.
 */
package com.payment.laundry.services;

import com.payment.laundry.ui.viewModels.PayStriViewModel;
import com.payment.laundry.ui.viewModels.TransactionsViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
  /**
   * Held unresolved, so building the injector creates no view model; get() runs only when
   * injectMembers is called.
   */
  private final Provider<TransactionsViewModel> transactionsViewModelProvider;

  private final Provider<PayStriViewModel> payStriViewModelProvider;

  public MyFirebaseMessagingService_MembersInjector(
      Provider<TransactionsViewModel> transactionsViewModelProvider,
      Provider<PayStriViewModel> payStriViewModelProvider) {
    this.transactionsViewModelProvider = transactionsViewModelProvider;
    this.payStriViewModelProvider = payStriViewModelProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<TransactionsViewModel> transactionsViewModelProvider,
      Provider<PayStriViewModel> payStriViewModelProvider) {
    return new MyFirebaseMessagingService_MembersInjector(transactionsViewModelProvider, payStriViewModelProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    // Each call asks both providers again. Whether they return new or shared objects depends on
    // the providers, not on this class.
    injectTransactionsViewModel(instance, transactionsViewModelProvider.get());
    // The transactions field is written before the PayStri field. Neither setter reads the other
    // field, so the order carries no dependency.
    injectPayStriViewModel(instance, payStriViewModelProvider.get());
  }

  public static void injectTransactionsViewModel(MyFirebaseMessagingService instance,
      TransactionsViewModel transactionsViewModel) {
    instance.transactionsViewModel = transactionsViewModel;
  }

  public static void injectPayStriViewModel(MyFirebaseMessagingService instance,
      PayStriViewModel payStriViewModel) {
    instance.payStriViewModel = payStriViewModel;
  }
}
