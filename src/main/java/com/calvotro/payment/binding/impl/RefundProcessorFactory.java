/*
 * Builds a new UsConfigurationBinder for Dagger on each get() call from five stored providers. The
 * providers are queried only inside get(). Since the constructor is private, create is the only
 * entry point.
 */
package com.calvotro.payment.binding.impl;

import com.calvotro.payment.factory.AvailabilityChecker;
import com.calvotro.payment.factory.CardEntitlementService;
import com.calvotro.payment.factory.ChargeUseCase;
import com.calvotro.payment.factory.PaymentChecker;
import com.calvotro.payment.factory.RefreshSynchronizer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RefundProcessorFactory implements Factory {
  /**
   * The field names do not follow the provided types. For example, tokenProvider holds
   * PaymentChecker and paymentProvider holds CardEntitlementService, so go by the type parameter
   * when wiring.
   */
  private final Provider<AvailabilityChecker> userProvider;

  private final Provider<RefreshSynchronizer> deviceProvider;

  private final Provider<PaymentChecker> tokenProvider;

  private final Provider<ChargeUseCase> orderProvider;

  private final Provider<CardEntitlementService> paymentProvider;

  private RefundProcessorFactory(Provider<AvailabilityChecker> userProvider,
      Provider<RefreshSynchronizer> deviceProvider, Provider<PaymentChecker> tokenProvider,
      Provider<ChargeUseCase> orderProvider, Provider<CardEntitlementService> paymentProvider) {
    this.userProvider = userProvider;
    this.deviceProvider = deviceProvider;
    this.tokenProvider = tokenProvider;
    this.orderProvider = orderProvider;
    this.paymentProvider = paymentProvider;
  }

  @Override
  public final Object get() {
    // Each call fetches all five dependencies afresh and passes them in constructor order to a new
    // binder. Nothing is reused between calls unless a provider itself returns a shared object.
    return new UsConfigurationBinder(userProvider.get(), deviceProvider.get(), tokenProvider.get(), orderProvider.get(), paymentProvider.get());
  }

  public static RefundProcessorFactory create(Provider<AvailabilityChecker> userProvider,
      Provider<RefreshSynchronizer> deviceProvider, Provider<PaymentChecker> tokenProvider,
      Provider<ChargeUseCase> orderProvider, Provider<CardEntitlementService> paymentProvider) {
    return new RefundProcessorFactory(userProvider, deviceProvider, tokenProvider, orderProvider, paymentProvider);
  }
}
