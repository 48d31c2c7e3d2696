/*
 * Builds a new TransactionFlow for Dagger from eighteen providers, the largest dependency set
 * among these factories. create stores the providers through the private constructor. get() then
 * asks each one for a value and hands all eighteen, in a fixed order, to the TransactionFlow
 * constructor. The result is one of the four inputs TransactionHandlerFactory expects. It shares
 * ConfigConverter with ConfigFactory's output and PaymentEventDispatcher with ReceiptFactory's
 * inputs.
 */
package com.calvotro.payment.card.transaction;

import com.calvotro.payment.card.converter.ConfigConverter;
import com.calvotro.payment.factory.TimedTransactionSource;
import com.calvotro.payment.factory.AvailabilityChecker;
import com.calvotro.payment.factory.PaymentRequestHandler;
import com.calvotro.payment.factory.GatewayPaymentSource;
import com.calvotro.payment.factory.TaxedPaymentSource;
import com.calvotro.payment.factory.EntitlementCompletableService;
import com.calvotro.payment.factory.EventProcessor;
import com.calvotro.payment.factory.PaymentStatusSource;
import com.calvotro.payment.factory.PaymentEventDispatcher;
import com.calvotro.payment.factory.PaymentProcessor;
import com.calvotro.payment.factory.PaymentProcessor2;
import com.calvotro.payment.factory.PaymentRetriever;
import com.calvotro.payment.factory.PaymentSessionAdapter;
import com.calvotro.payment.factory.SessionPaymentHandler;
import com.calvotro.payment.factory.RefreshSynchronizer;
import com.calvotro.payment.factory.RefundUseCase;
import com.calvotro.payment.factory.TipProcessor;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Raw Factory implementation: get() returns Object, and the consumer casts it to TransactionFlow.
 */
public final class AppServicesFactory implements Factory {
  /**
   * The field names bear no relation to the provided types. For example, settingsProvider supplies
   * RefundUseCase and clockProvider supplies GatewayPaymentSource, so match providers by type
   * parameter, not by name.
   */
  private final Provider<RefundUseCase> settingsProvider;

  private final Provider<AvailabilityChecker> userProvider;

  private final Provider<RefreshSynchronizer> tokenProvider;

  private final Provider<PaymentProcessor> deviceProvider;

  private final Provider<PaymentSessionAdapter> paymentProvider;

  private final Provider<PaymentRequestHandler> cardProvider;

  private final Provider<PaymentStatusSource> orderProvider;

  private final Provider<SessionPaymentHandler> printerProvider;

  private final Provider<PaymentRetriever> logProvider;

  private final Provider<TipProcessor> networkProvider;

  private final Provider<ConfigConverter> cacheProvider;

  private final Provider<GatewayPaymentSource> clockProvider;

  private final Provider<TaxedPaymentSource> configProvider;

  private final Provider<TimedTransactionSource> authProvider;

  private final Provider<EntitlementCompletableService> sessionProvider;

  private final Provider<EventProcessor> contextProvider;

  private final Provider<PaymentProcessor2> eventProvider;

  private final Provider<PaymentEventDispatcher> storageProvider;

  /**
   * Parameter order here, in create and in the get() call must stay identical. Adding one
   * dependency means touching the field, this signature, the assignment, create's signature,
   * create's call and the get() argument list, all at the same position.
   */
  private AppServicesFactory(Provider<RefundUseCase> settingsProvider,
      Provider<AvailabilityChecker> userProvider, Provider<RefreshSynchronizer> tokenProvider,
      Provider<PaymentProcessor> deviceProvider, Provider<PaymentSessionAdapter> paymentProvider,
      Provider<PaymentRequestHandler> cardProvider, Provider<PaymentStatusSource> orderProvider,
      Provider<SessionPaymentHandler> printerProvider, Provider<PaymentRetriever> logProvider,
      Provider<TipProcessor> networkProvider, Provider<ConfigConverter> cacheProvider,
      Provider<GatewayPaymentSource> clockProvider, Provider<TaxedPaymentSource> configProvider,
      Provider<TimedTransactionSource> authProvider, Provider<EntitlementCompletableService> sessionProvider,
      Provider<EventProcessor> contextProvider, Provider<PaymentProcessor2> eventProvider,
      Provider<PaymentEventDispatcher> storageProvider) {
    // Only references are stored here. No provider is invoked in the constructor, so building the
    // factory has no side effects on the dependency graph.
    this.settingsProvider = settingsProvider;
    this.userProvider = userProvider;
    this.tokenProvider = tokenProvider;
    this.deviceProvider = deviceProvider;
    this.paymentProvider = paymentProvider;
    this.cardProvider = cardProvider;
    this.orderProvider = orderProvider;
    this.printerProvider = printerProvider;
    this.logProvider = logProvider;
    this.networkProvider = networkProvider;
    this.cacheProvider = cacheProvider;
    this.clockProvider = clockProvider;
    this.configProvider = configProvider;
    this.authProvider = authProvider;
    this.sessionProvider = sessionProvider;
    this.contextProvider = contextProvider;
    this.eventProvider = eventProvider;
    this.storageProvider = storageProvider;
  }

  /**
   * Each call yields a distinct TransactionFlow. Whether its eighteen collaborators are shared
   * across calls depends solely on what each provider returns.
   */
  @Override
  public final Object get() {
    // Arguments are evaluated left to right, so settingsProvider is queried first and
    // storageProvider last. If an early provider throws, the later ones are never called and no
    // TransactionFlow is created.
    return new TransactionFlow(settingsProvider.get(), userProvider.get(), tokenProvider.get(), deviceProvider.get(), paymentProvider.get(), cardProvider.get(), orderProvider.get(), printerProvider.get(), logProvider.get(), networkProvider.get(), cacheProvider.get(), clockProvider.get(), configProvider.get(), authProvider.get(), sessionProvider.get(), contextProvider.get(), eventProvider.get(), storageProvider.get());
  }

  /**
   * Static entry point, since the constructor is private. It performs no validation, so a null
   * provider surfaces only later as a NullPointerException inside get().
   */
  public static AppServicesFactory create(Provider<RefundUseCase> settingsProvider,
      Provider<AvailabilityChecker> userProvider, Provider<RefreshSynchronizer> tokenProvider,
      Provider<PaymentProcessor> deviceProvider, Provider<PaymentSessionAdapter> paymentProvider,
      Provider<PaymentRequestHandler> cardProvider, Provider<PaymentStatusSource> orderProvider,
      Provider<SessionPaymentHandler> printerProvider, Provider<PaymentRetriever> logProvider,
      Provider<TipProcessor> networkProvider, Provider<ConfigConverter> cacheProvider,
      Provider<GatewayPaymentSource> clockProvider, Provider<TaxedPaymentSource> configProvider,
      Provider<TimedTransactionSource> authProvider, Provider<EntitlementCompletableService> sessionProvider,
      Provider<EventProcessor> contextProvider, Provider<PaymentProcessor2> eventProvider,
      Provider<PaymentEventDispatcher> storageProvider) {
    return new AppServicesFactory(settingsProvider, userProvider, tokenProvider, deviceProvider, paymentProvider, cardProvider, orderProvider, printerProvider, logProvider, networkProvider, cacheProvider, clockProvider, configProvider, authProvider, sessionProvider, contextProvider, eventProvider, storageProvider);
  }
}
