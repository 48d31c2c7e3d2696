/*
 * Builds a new PaymentSessionAdapter on each get() from one PaymentOperations and one
 * SessionLifecycle, fetched from their providers at that moment.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.PaymentSessionAdapter;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for PaymentSessionAdapter
public final class PaymentSessionAdapterFactory implements Factory<PaymentSessionAdapter> {
  private final Provider<PaymentOperations> operationsProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private PaymentSessionAdapterFactory(
      Provider<PaymentOperations> operationsProvider, Provider<SessionLifecycle> lifecycleProvider) {
    this.operationsProvider = operationsProvider;
    this.lifecycleProvider = lifecycleProvider;
  }

  public static PaymentSessionAdapterFactory create(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider) {
    return new PaymentSessionAdapterFactory(operationsProvider, lifecycleProvider);
  }

  @Override
  public PaymentSessionAdapter get() {
    // Nothing is cached here, so repeated calls give distinct adapters; any sharing of the two
    // collaborators comes from the providers' scoping.
    return new PaymentSessionAdapter(operationsProvider.get(), lifecycleProvider.get());
  }
}
