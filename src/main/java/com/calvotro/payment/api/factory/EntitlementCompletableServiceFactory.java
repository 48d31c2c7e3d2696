/*
 * Holds six providers and builds a new EntitlementCompletableService from one instance of each on
 * every get(). create only stores them, and no provider is called until get(). Every get() calls
 * all six again, so whether services share collaborators rests on the providers' own scoping.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.EntitlementCompletableService;
import com.calvotro.payment.api.PaymentSync;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.model2.TaxService;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for EntitlementCompletableService
public final class EntitlementCompletableServiceFactory implements Factory<EntitlementCompletableService> {
  private final Provider<PaymentOperations> operationsProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private final Provider<PaymentSync> syncProvider;

  private final Provider<SecureTimeApi> timeProvider;

  private final Provider<ParamResolver> paramsProvider;

  private final Provider<TaxService> taxProvider;

  private EntitlementCompletableServiceFactory(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<PaymentSync> syncProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<TaxService> taxProvider) {
    this.operationsProvider = operationsProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.syncProvider = syncProvider;
    this.timeProvider = timeProvider;
    this.paramsProvider = paramsProvider;
    this.taxProvider = taxProvider;
  }

  /**
   * Arguments follow the constructor's parameter order. Each has a distinct type, so a swapped
   * pair fails to compile rather than wiring the wrong collaborator.
   */
  public static EntitlementCompletableServiceFactory create(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<PaymentSync> syncProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<TaxService> taxProvider) {
    return new EntitlementCompletableServiceFactory(
        operationsProvider,
        lifecycleProvider,
        syncProvider,
        timeProvider,
        paramsProvider,
        taxProvider);
  }

  @Override
  public EntitlementCompletableService get() {
    // Providers are called left to right: operations, lifecycle, sync, time, params, tax. If one
    // throws, the later ones are not called and no service is built.
    return new EntitlementCompletableService(
        operationsProvider.get(),
        lifecycleProvider.get(),
        syncProvider.get(),
        timeProvider.get(),
        paramsProvider.get(),
        taxProvider.get());
  }
}
