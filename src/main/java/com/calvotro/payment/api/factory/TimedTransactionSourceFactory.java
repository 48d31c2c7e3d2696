/*
 * Builds a new TimedTransactionSource on each get() from operations, lifecycle, params and secure
 * time instances, each fetched from its own stored provider at call time.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.TimedTransactionSource;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for TimedTransactionSource
public final class TimedTransactionSourceFactory implements Factory<TimedTransactionSource> {
  private final Provider<PaymentOperations> operationsProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private final Provider<ParamResolver> paramsProvider;

  private final Provider<SecureTimeApi> timeProvider;

  private TimedTransactionSourceFactory(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<SecureTimeApi> timeProvider) {
    this.operationsProvider = operationsProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.paramsProvider = paramsProvider;
    this.timeProvider = timeProvider;
  }

  /**
   * Here params comes before time, unlike several sibling factories, because that is the
   * TimedTransactionSource constructor order. Distinct types catch a swap at compile time.
   */
  public static TimedTransactionSourceFactory create(
      Provider<PaymentOperations> operationsProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<SecureTimeApi> timeProvider) {
    return new TimedTransactionSourceFactory(operationsProvider, lifecycleProvider, paramsProvider, timeProvider);
  }

  @Override
  public TimedTransactionSource get() {
    // All four providers are asked again on every call. A failure in one stops construction before
    // the later ones run.
    return new TimedTransactionSource(
        operationsProvider.get(),
        lifecycleProvider.get(),
        paramsProvider.get(),
        timeProvider.get());
  }
}
