/*
 * Builds a new PaymentStatusSource on each get() from one PaymentOperations and one
 * SessionLifecycle, fetched from their providers at that moment.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.PaymentStatusSource;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for PaymentStatusSource
public final class PaymentStatusSourceFactory implements Factory<PaymentStatusSource> {
  private final Provider<PaymentOperations> operationsProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private PaymentStatusSourceFactory(
      Provider<PaymentOperations> operationsProvider, Provider<SessionLifecycle> lifecycleProvider) {
    this.operationsProvider = operationsProvider;
    this.lifecycleProvider = lifecycleProvider;
  }

  public static PaymentStatusSourceFactory create(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider) {
    return new PaymentStatusSourceFactory(operationsProvider, lifecycleProvider);
  }

  @Override
  public PaymentStatusSource get() {
    // Nothing is cached here, so repeated calls give distinct sources; any sharing of the two
    // collaborators comes from the providers' scoping.
    return new PaymentStatusSource(operationsProvider.get(), lifecycleProvider.get());
  }
}
