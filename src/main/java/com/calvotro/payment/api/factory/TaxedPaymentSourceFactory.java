/*
 * Builds a new TaxedPaymentSource on each get() from operations, lifecycle, secure time, params
 * and tax instances, each fetched from its own stored provider. create only records the providers,
 * and each get() resolves all five again.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.TaxedPaymentSource;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.model2.TaxService;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for TaxedPaymentSource
public final class TaxedPaymentSourceFactory implements Factory<TaxedPaymentSource> {
  private final Provider<PaymentOperations> operationsProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private final Provider<SecureTimeApi> timeProvider;

  private final Provider<ParamResolver> paramsProvider;

  private final Provider<TaxService> taxProvider;

  private TaxedPaymentSourceFactory(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<TaxService> taxProvider) {
    this.operationsProvider = operationsProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.timeProvider = timeProvider;
    this.paramsProvider = paramsProvider;
    this.taxProvider = taxProvider;
  }

  /**
   * Order is operations, lifecycle, time, params, tax, matching the TaxedPaymentSource
   * constructor. Distinct types make a misordered argument a compile error.
   */
  public static TaxedPaymentSourceFactory create(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<TaxService> taxProvider) {
    return new TaxedPaymentSourceFactory(
        operationsProvider, lifecycleProvider, timeProvider, paramsProvider, taxProvider);
  }

  @Override
  public TaxedPaymentSource get() {
    // Providers are called left to right. If one throws, the later ones are skipped and no source
    // is built.
    return new TaxedPaymentSource(
        operationsProvider.get(),
        lifecycleProvider.get(),
        timeProvider.get(),
        paramsProvider.get(),
        taxProvider.get());
  }
}
