/*
 * Builds a new PaymentProcessor on each get() from six collaborators: operations, lifecycle,
 * secure time, gateway, params and tax. Each comes from its own stored provider. create only
 * records the providers, and each get() resolves all six again, so sharing between processors
 * depends on the providers' scoping.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.PaymentProcessor;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.PaymentGateway;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.model2.TaxService;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for PaymentProcessor
public final class PaymentProcessorFactory implements Factory<PaymentProcessor> {
  private final Provider<PaymentOperations> operationsProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private final Provider<SecureTimeApi> timeProvider;

  private final Provider<PaymentGateway> gatewayProvider;

  private final Provider<ParamResolver> paramsProvider;

  private final Provider<TaxService> taxProvider;

  private PaymentProcessorFactory(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<PaymentGateway> gatewayProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<TaxService> taxProvider) {
    this.operationsProvider = operationsProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.timeProvider = timeProvider;
    this.gatewayProvider = gatewayProvider;
    this.paramsProvider = paramsProvider;
    this.taxProvider = taxProvider;
  }

  /**
   * The order is time, then gateway, then params, matching the PaymentProcessor constructor.
   * Distinct types make a swapped argument a compile error.
   */
  public static PaymentProcessorFactory create(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<PaymentGateway> gatewayProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<TaxService> taxProvider) {
    return new PaymentProcessorFactory(
        operationsProvider,
        lifecycleProvider,
        timeProvider,
        gatewayProvider,
        paramsProvider,
        taxProvider);
  }

  @Override
  public PaymentProcessor get() {
    // Providers are called left to right. A failure in any one stops construction before the later
    // providers are asked.
    return new PaymentProcessor(
        operationsProvider.get(),
        lifecycleProvider.get(),
        timeProvider.get(),
        gatewayProvider.get(),
        paramsProvider.get(),
        taxProvider.get());
  }
}
