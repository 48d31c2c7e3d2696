/*
 * Builds a new TransactionWatcher on each get() from lifecycle, secure time and coroutine
 * instances fetched from three stored providers.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.TransactionWatcher;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.api.session.SessionLifecycle;
import com.calvotro.payment.api.session.TransactionCoroutines;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for TransactionWatcher
public final class TransactionWatcherFactory implements Factory<TransactionWatcher> {
  private final Provider<SessionLifecycle> lifecycleProvider;

  private final Provider<SecureTimeApi> timeProvider;

  private final Provider<TransactionCoroutines> coroutinesProvider;

  private TransactionWatcherFactory(
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<TransactionCoroutines> coroutinesProvider) {
    this.lifecycleProvider = lifecycleProvider;
    this.timeProvider = timeProvider;
    this.coroutinesProvider = coroutinesProvider;
  }

  public static TransactionWatcherFactory create(
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<TransactionCoroutines> coroutinesProvider) {
    // Only stores the providers in constructor order: lifecycle, time, coroutines. None is invoked
    // until get().
    return new TransactionWatcherFactory(lifecycleProvider, timeProvider, coroutinesProvider);
  }

  @Override
  public TransactionWatcher get() {
    // Providers are called left to right on every call. Whether watchers share collaborators
    // depends on how those providers are scoped.
    return new TransactionWatcher(
        lifecycleProvider.get(), timeProvider.get(), coroutinesProvider.get());
  }
}
