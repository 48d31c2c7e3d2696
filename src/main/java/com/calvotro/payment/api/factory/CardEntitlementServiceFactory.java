/*
 * Builds a new CardEntitlementService on every get(), passing whatever the TransactionCoroutines
 * and SessionLifecycle providers return at that moment.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.CardEntitlementService;
import com.calvotro.payment.api.session.SessionLifecycle;
import com.calvotro.payment.api.session.TransactionCoroutines;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for CardEntitlementService
public final class CardEntitlementServiceFactory implements Factory<CardEntitlementService> {
  private final Provider<TransactionCoroutines> coroutinesProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private CardEntitlementServiceFactory(
      Provider<TransactionCoroutines> coroutinesProvider,
      Provider<SessionLifecycle> lifecycleProvider) {
    this.coroutinesProvider = coroutinesProvider;
    this.lifecycleProvider = lifecycleProvider;
  }

  /**
   * The constructor is private, so this is how the factory is obtained; it only stores the two
   * providers.
   */
  public static CardEntitlementServiceFactory create(
      Provider<TransactionCoroutines> coroutinesProvider, Provider<SessionLifecycle> lifecycleProvider) {
    return new CardEntitlementServiceFactory(coroutinesProvider, lifecycleProvider);
  }

  @Override
  public CardEntitlementService get() {
    // Both providers are asked again on each call, so whether services share a collaborator
    // depends on how those providers are scoped.
    return new CardEntitlementService(
        coroutinesProvider.get(), lifecycleProvider.get());
  }
}
