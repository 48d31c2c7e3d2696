/*
 * Builds a new SessionPaymentHandler on each get() from one PaymentOperations and one
 * SessionLifecycle, fetched from their providers at that moment.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.SessionPaymentHandler;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for SessionPaymentHandler
public final class SessionPaymentHandlerFactory implements Factory<SessionPaymentHandler> {
  private final Provider<PaymentOperations> operationsProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private SessionPaymentHandlerFactory(
      Provider<PaymentOperations> operationsProvider, Provider<SessionLifecycle> lifecycleProvider) {
    this.operationsProvider = operationsProvider;
    this.lifecycleProvider = lifecycleProvider;
  }

  public static SessionPaymentHandlerFactory create(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider) {
    return new SessionPaymentHandlerFactory(operationsProvider, lifecycleProvider);
  }

  @Override
  public SessionPaymentHandler get() {
    // Nothing is cached here, so repeated calls give distinct handlers; any sharing of the two
    // collaborators comes from the providers' scoping.
    return new SessionPaymentHandler(operationsProvider.get(), lifecycleProvider.get());
  }
}
