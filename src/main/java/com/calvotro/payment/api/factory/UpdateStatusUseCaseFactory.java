/*
 * Builds a new UpdateStatusUseCase on each get() from a FlowPaymentSession, TransactionCoroutines
 * and SecureTimeApi, each fetched from its stored provider at call time.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.UpdateStatusUseCase;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.api.session.FlowPaymentSession;
import com.calvotro.payment.api.session.TransactionCoroutines;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for UpdateStatusUseCase
public final class UpdateStatusUseCaseFactory implements Factory<UpdateStatusUseCase> {
  private final Provider<FlowPaymentSession> sessionProvider;

  private final Provider<TransactionCoroutines> coroutinesProvider;

  private final Provider<SecureTimeApi> timeProvider;

  private UpdateStatusUseCaseFactory(
      Provider<FlowPaymentSession> sessionProvider,
      Provider<TransactionCoroutines> coroutinesProvider,
      Provider<SecureTimeApi> timeProvider) {
    this.sessionProvider = sessionProvider;
    this.coroutinesProvider = coroutinesProvider;
    this.timeProvider = timeProvider;
  }

  public static UpdateStatusUseCaseFactory create(
      Provider<FlowPaymentSession> sessionProvider,
      Provider<TransactionCoroutines> coroutinesProvider,
      Provider<SecureTimeApi> timeProvider) {
    // Only stores the providers in constructor order: session, coroutines, time. None is invoked
    // until get().
    return new UpdateStatusUseCaseFactory(sessionProvider, coroutinesProvider, timeProvider);
  }

  @Override
  public UpdateStatusUseCase get() {
    // All three providers are asked again on every call. A throwing provider stops construction
    // before the later ones run.
    return new UpdateStatusUseCase(
        sessionProvider.get(), coroutinesProvider.get(), timeProvider.get());
  }
}
