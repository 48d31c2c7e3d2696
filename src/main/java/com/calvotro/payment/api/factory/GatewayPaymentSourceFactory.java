/*
 * Builds a new GatewayPaymentSource on each get() from operations, lifecycle and gateway instances
 * fetched from three stored providers.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.GatewayPaymentSource;
import com.calvotro.payment.model2.PaymentGateway;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for GatewayPaymentSource
public final class GatewayPaymentSourceFactory implements Factory<GatewayPaymentSource> {
  private final Provider<PaymentOperations> operationsProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private final Provider<PaymentGateway> gatewayProvider;

  private GatewayPaymentSourceFactory(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<PaymentGateway> gatewayProvider) {
    this.operationsProvider = operationsProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.gatewayProvider = gatewayProvider;
  }

  public static GatewayPaymentSourceFactory create(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<PaymentGateway> gatewayProvider) {
    // Only stores the providers; none is invoked until get().
    return new GatewayPaymentSourceFactory(operationsProvider, lifecycleProvider, gatewayProvider);
  }

  @Override
  public GatewayPaymentSource get() {
    // Arguments follow the constructor order operations, lifecycle, gateway. The providers are
    // called left to right, so a throwing provider stops construction before the later ones run.
    return new GatewayPaymentSource(
        operationsProvider.get(), lifecycleProvider.get(), gatewayProvider.get());
  }
}
