/*
 * Builds PaymentFlowProcessor instances for Dagger from five providers. The constructor and create
 * only store the providers, and get resolves each one in parameter order and passes the values to
 * newInstance, which calls the processor's constructor directly. Nothing is cached here, so each
 * get yields a new processor, and any sharing between processors comes only from what the
 * providers return.
 */
package com.calvotro.payment.flow;

import android.content.Context;
import com.calvotro.emv.kernel.api.service.SecureEntry;
import com.calvotro.emv.transaction.CtlsService;
import com.calvotro.payment.engine.EventBus;
import com.calvotro.terminal.TransactionConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link PaymentFlowProcessor}.
 */
public final class PaymentFlowProcessor_Factory implements Factory<PaymentFlowProcessor> {
  private final Provider<CtlsService> transactionServiceProvider;

  private final Provider<SecureEntry> contactlessServiceProvider;

  private final Provider<Context> contextProvider;

  /**
   * Whether processors share one EventBus depends on this provider. The bus replays nothing, so a
   * processor given a separate instance never sees events posted to another.
   */
  private final Provider<EventBus> eventBusProvider;

  private final Provider<TransactionConfig> terminalConfigProvider;

  public PaymentFlowProcessor_Factory(Provider<CtlsService> transactionServiceProvider, Provider<SecureEntry> contactlessServiceProvider, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<TransactionConfig> terminalConfigProvider) {
    this.transactionServiceProvider = transactionServiceProvider;
    this.contactlessServiceProvider = contactlessServiceProvider;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.terminalConfigProvider = terminalConfigProvider;
  }

  @Override
  public final PaymentFlowProcessor get() {
    // Resolves all five providers left to right on every call and returns a new processor each time.
    return newInstance(transactionServiceProvider.get(), contactlessServiceProvider.get(), contextProvider.get(), eventBusProvider.get(), terminalConfigProvider.get());
  }

  public static PaymentFlowProcessor_Factory create(Provider<CtlsService> transactionServiceProvider, Provider<SecureEntry> contactlessServiceProvider, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<TransactionConfig> terminalConfigProvider) {
    return new PaymentFlowProcessor_Factory(transactionServiceProvider, contactlessServiceProvider, contextProvider, eventBusProvider, terminalConfigProvider);
  }

  /**
   * All five parameter types differ, so swapping two arguments fails to compile rather than mixing
   * up the services.
   */
  public static PaymentFlowProcessor newInstance(CtlsService transactionService, SecureEntry contactlessService, Context context, EventBus eventBus, TransactionConfig terminalConfig) {
    return new PaymentFlowProcessor(transactionService, contactlessService, context, eventBus, terminalConfig);
  }
}
