/*
 * Builds a new EntitlementMaybeService around the PaymentGateway returned by its provider, once
 * per get() call.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.EntitlementMaybeService;
import com.calvotro.payment.model2.PaymentGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for EntitlementMaybeService
public final class EntitlementMaybeServiceFactory implements Factory<EntitlementMaybeService> {
  private final Provider<PaymentGateway> gatewayProvider;

  private EntitlementMaybeServiceFactory(Provider<PaymentGateway> gatewayProvider) {
    this.gatewayProvider = gatewayProvider;
  }

  public static EntitlementMaybeServiceFactory create(Provider<PaymentGateway> gatewayProvider) {
    return new EntitlementMaybeServiceFactory(gatewayProvider);
  }

  @Override
  public EntitlementMaybeService get() {
    // No instance is kept here, so repeated get() calls produce distinct services.
    return new EntitlementMaybeService(gatewayProvider.get());
  }
}
