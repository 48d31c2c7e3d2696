/*
 * Dagger factory that returns a new CardPaymentService on each get(), built from the
 * TransactionConfig its provider yields at call time. Instances come only through create.
 */
package com.calvotro.cardflow;

import com.calvotro.terminal.TransactionConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceFactory implements Factory {
  private final Provider<TransactionConfig> serviceProvider;

  private ServiceFactory(Provider<TransactionConfig> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public Object get() {
    return new CardPaymentService(this.serviceProvider.get());
  }

  public static ServiceFactory create(Provider<TransactionConfig> serviceProvider) {
    return new ServiceFactory(serviceProvider);
  }
}
