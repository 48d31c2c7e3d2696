/*
 * Wraps a FlowPaymentSession provider and builds a new EntitlementFlowFactory around the session
 * it returns on each get().
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.EntitlementFlowFactory;
import com.calvotro.payment.api.session.FlowPaymentSession;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for EntitlementFlowFactory
public final class EntitlementFlowFactoryFactory implements Factory<EntitlementFlowFactory> {
  private final Provider<FlowPaymentSession> sessionProvider;

  private EntitlementFlowFactoryFactory(Provider<FlowPaymentSession> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static EntitlementFlowFactoryFactory create(Provider<FlowPaymentSession> sessionProvider) {
    return new EntitlementFlowFactoryFactory(sessionProvider);
  }

  @Override
  public EntitlementFlowFactory get() {
    // The session is fetched at call time, not when the factory is created, and nothing is cached
    // between calls.
    return new EntitlementFlowFactory(sessionProvider.get());
  }
}
