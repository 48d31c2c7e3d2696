/*
 * Builds a new TransactionServiceBinderImpl on each get() call from four providers. These
 * providers supply a TransactionFlow, a SecureEntryController, a TransactionSettingsRepository and
 * a ConfigConverter. Those are the products of AppServicesFactory, ReceiptFactory, ClientFactory
 * and ConfigFactory in this package set.
 */
package com.calvotro.payment.binding.impl;

import com.calvotro.payment.card.converter.ConfigConverter;
import com.calvotro.payment.card.transaction.SecureEntryController;
import com.calvotro.payment.card.transaction.TransactionFlow;
import com.calvotro.payment.card.transaction.TransactionSettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionHandlerFactory implements Factory {
  private final Provider<TransactionFlow> sessionProvider;

  private final Provider<SecureEntryController> handlerProvider;

  private final Provider<TransactionSettingsRepository> transactionProvider;

  private final Provider<ConfigConverter> contextProvider;

  private TransactionHandlerFactory(Provider<TransactionFlow> sessionProvider,
      Provider<SecureEntryController> handlerProvider,
      Provider<TransactionSettingsRepository> transactionProvider,
      Provider<ConfigConverter> contextProvider) {
    this.sessionProvider = sessionProvider;
    this.handlerProvider = handlerProvider;
    this.transactionProvider = transactionProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public final Object get() {
    // The four providers are queried left to right only when get() runs. Swapping two arguments of
    // different types would fail to compile, so the constructor's parameter types anchor the
    // order.
    return new TransactionServiceBinderImpl(sessionProvider.get(), handlerProvider.get(), transactionProvider.get(), contextProvider.get());
  }

  public static TransactionHandlerFactory create(Provider<TransactionFlow> sessionProvider,
      Provider<SecureEntryController> handlerProvider,
      Provider<TransactionSettingsRepository> transactionProvider,
      Provider<ConfigConverter> contextProvider) {
    return new TransactionHandlerFactory(sessionProvider, handlerProvider, transactionProvider, contextProvider);
  }
}
