/*
 * Dagger factory that assembles a new SecureEntryManager on each get() from four providers: an
 * EventBus, a TransactionConfig, a CommandTransport and a Context. create only stores the
 * providers. Nothing is resolved until get() runs, and each call draws fresh values from all four.
 */
package com.calvotro.cardflow;

import android.content.Context;

import com.calvotro.terminal.TransactionConfig;
import com.calvotro.core.singleton.CommandTransport;
import com.calvotro.payment.engine.EventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentHandlerFactory implements Factory {
  private final Provider<EventBus> paymentProvider;
  private final Provider<TransactionConfig> serviceProvider;
  /**
   * Supplies the CommandTransport, the same type CoreFactory passes to KeyInjector. Whether both
   * receive one shared instance depends on the scope of the provider bound here.
   */
  private final Provider<CommandTransport> cacheProvider;
  private final Provider<Context> contextProvider;

  private PaymentHandlerFactory(
      Provider<EventBus> paymentProvider,
      Provider<TransactionConfig> serviceProvider,
      Provider<CommandTransport> cacheProvider,
      Provider<Context> contextProvider
  ) {
    this.paymentProvider = paymentProvider;
    this.serviceProvider = serviceProvider;
    this.cacheProvider = cacheProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    // Argument order must match the SecureEntryManager constructor: event bus, config, the
    // CommandTransport from cacheProvider, then context.
    return new SecureEntryManager(
        this.paymentProvider.get(),
        this.serviceProvider.get(),
        this.cacheProvider.get(),
        this.contextProvider.get());
  }

  public static PaymentHandlerFactory create(
      Provider<EventBus> paymentProvider,
      Provider<TransactionConfig> serviceProvider,
      Provider<CommandTransport> cacheProvider,
      Provider<Context> contextProvider) {
    return new PaymentHandlerFactory(
        paymentProvider, serviceProvider, cacheProvider, contextProvider);
  }
}
