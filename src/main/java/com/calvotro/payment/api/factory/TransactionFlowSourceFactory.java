/*
 * Wraps a FlowPaymentSession provider and builds a new TransactionFlowSource around the session it
 * returns on each get().
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.TransactionFlowSource;
import com.calvotro.payment.api.session.FlowPaymentSession;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for TransactionFlowSource
public final class TransactionFlowSourceFactory implements Factory<TransactionFlowSource> {
  private final Provider<FlowPaymentSession> sessionProvider;

  private TransactionFlowSourceFactory(Provider<FlowPaymentSession> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static TransactionFlowSourceFactory create(Provider<FlowPaymentSession> sessionProvider) {
    return new TransactionFlowSourceFactory(sessionProvider);
  }

  @Override
  public TransactionFlowSource get() {
    // The session is fetched at call time, not when the factory is created, and nothing is cached
    // between calls.
    return new TransactionFlowSource(sessionProvider.get());
  }
}
