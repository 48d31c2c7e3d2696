package com.calvotro.payment.card.transaction;

import com.calvotro.payment.card.converter.ConfigConverter;
import com.calvotro.payment.domain.factory.AuthChecker;
import com.calvotro.payment.factory.AvailabilityChecker;
import com.calvotro.payment.domain.factory.CardSource;
import com.calvotro.payment.domain.factory.ClockSource;
import com.calvotro.payment.domain.factory.ConfigLoader;
import com.calvotro.payment.factory.EntitlementCompletableService;
import com.calvotro.payment.factory.EventProcessor;
import com.calvotro.payment.domain.factory.OrderSource;
import com.calvotro.payment.factory.PaymentEventDispatcher;
import com.calvotro.payment.factory.PaymentProcessor;
import com.calvotro.payment.factory.PaymentProcessor2;
import com.calvotro.payment.factory.PaymentRetriever;
import com.calvotro.payment.domain.factory.PaymentSource;
import com.calvotro.payment.domain.factory.PrinterProcessor;
import com.calvotro.payment.factory.RefreshSynchronizer;
import com.calvotro.payment.factory.RefundUseCase;
import com.calvotro.payment.factory.TipProcessor;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new TransactionFlow on every get(). Each field's type parameter,
 * not its name, says what it supplies. For example, settingsProvider supplies RefundUseCase and
 * storageProvider supplies PaymentEventDispatcher.
 */
public final class AppServicesFactory implements Factory {
  private final Provider<RefundUseCase> settingsProvider;

  private final Provider<AvailabilityChecker> userProvider;

  private final Provider<RefreshSynchronizer> tokenProvider;

  private final Provider<PaymentProcessor> deviceProvider;

  private final Provider<PaymentSource> paymentProvider;

  private final Provider<CardSource> cardProvider;

  private final Provider<OrderSource> orderProvider;

  private final Provider<PrinterProcessor> printerProvider;

  private final Provider<PaymentRetriever> logProvider;

  private final Provider<TipProcessor> networkProvider;

  private final Provider<ConfigConverter> cacheProvider;

  private final Provider<ClockSource> clockProvider;

  private final Provider<ConfigLoader> configProvider;

  private final Provider<AuthChecker> authProvider;

  private final Provider<EntitlementCompletableService> sessionProvider;

  private final Provider<EventProcessor> contextProvider;

  private final Provider<PaymentProcessor2> eventProvider;

  private final Provider<PaymentEventDispatcher> storageProvider;

  /**
   * Private, so instances come only from create(). The eighteen providers are stored as given,
   * with no checks.
   */
  private AppServicesFactory(Provider<RefundUseCase> settingsProvider,
      Provider<AvailabilityChecker> userProvider, Provider<RefreshSynchronizer> tokenProvider,
      Provider<PaymentProcessor> deviceProvider, Provider<PaymentSource> paymentProvider,
      Provider<CardSource> cardProvider, Provider<OrderSource> orderProvider,
      Provider<PrinterProcessor> printerProvider, Provider<PaymentRetriever> logProvider,
      Provider<TipProcessor> networkProvider, Provider<ConfigConverter> cacheProvider,
      Provider<ClockSource> clockProvider, Provider<ConfigLoader> configProvider,
      Provider<AuthChecker> authProvider, Provider<EntitlementCompletableService> sessionProvider,
      Provider<EventProcessor> contextProvider, Provider<PaymentProcessor2> eventProvider,
      Provider<PaymentEventDispatcher> storageProvider) {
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

  @Override
  public final Object get() {
    // Calls get() once on each of the eighteen providers, in the order they were passed to
    // create(). The results go to TransactionFlow positionally in that same order. Reordering
    // either list changes which dependency lands in which constructor slot. Because Factory is
    // used raw, callers receive Object and must cast.
    return new TransactionFlow(settingsProvider.get(), userProvider.get(), tokenProvider.get(), deviceProvider.get(), paymentProvider.get(), cardProvider.get(), orderProvider.get(), printerProvider.get(), logProvider.get(), networkProvider.get(), cacheProvider.get(), clockProvider.get(), configProvider.get(), authProvider.get(), sessionProvider.get(), contextProvider.get(), eventProvider.get(), storageProvider.get());
  }

  /**
   * The only way to build this factory. Each call returns a new wrapper around the given
   * providers.
   */
  public static AppServicesFactory create(Provider<RefundUseCase> settingsProvider,
      Provider<AvailabilityChecker> userProvider, Provider<RefreshSynchronizer> tokenProvider,
      Provider<PaymentProcessor> deviceProvider, Provider<PaymentSource> paymentProvider,
      Provider<CardSource> cardProvider, Provider<OrderSource> orderProvider,
      Provider<PrinterProcessor> printerProvider, Provider<PaymentRetriever> logProvider,
      Provider<TipProcessor> networkProvider, Provider<ConfigConverter> cacheProvider,
      Provider<ClockSource> clockProvider, Provider<ConfigLoader> configProvider,
      Provider<AuthChecker> authProvider, Provider<EntitlementCompletableService> sessionProvider,
      Provider<EventProcessor> contextProvider, Provider<PaymentProcessor2> eventProvider,
      Provider<PaymentEventDispatcher> storageProvider) {
    return new AppServicesFactory(settingsProvider, userProvider, tokenProvider, deviceProvider, paymentProvider, cardProvider, orderProvider, printerProvider, logProvider, networkProvider, cacheProvider, clockProvider, configProvider, authProvider, sessionProvider, contextProvider, eventProvider, storageProvider);
  }
}
