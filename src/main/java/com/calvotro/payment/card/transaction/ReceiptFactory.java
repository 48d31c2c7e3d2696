/*
 * Builds a new SecureEntryController for Dagger on each get() call from three providers: a
 * ReceiptRequester, a ConfigConverter and a PaymentEventDispatcher. create is the only way in,
 * because the constructor is private.
 */
package com.calvotro.payment.card.transaction;

import com.calvotro.payment.card.converter.ConfigConverter;
import com.calvotro.payment.factory.PaymentEventDispatcher;
import com.calvotro.payment.factory.ReceiptRequester;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiptFactory implements Factory {
  /**
   * The field names do not describe the types; settingsProvider, for instance, supplies
   * PaymentEventDispatcher.
   */
  private final Provider<ReceiptRequester> requestProvider;

  private final Provider<ConfigConverter> configProvider;

  private final Provider<PaymentEventDispatcher> settingsProvider;

  private ReceiptFactory(Provider<ReceiptRequester> requestProvider,
      Provider<ConfigConverter> configProvider,
      Provider<PaymentEventDispatcher> settingsProvider) {
    this.requestProvider = requestProvider;
    this.configProvider = configProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public final Object get() {
    // All three providers are queried at call time, and their results go to the constructor in
    // this order.
    return new SecureEntryController(requestProvider.get(), configProvider.get(), settingsProvider.get());
  }

  public static ReceiptFactory create(Provider<ReceiptRequester> requestProvider,
      Provider<ConfigConverter> configProvider,
      Provider<PaymentEventDispatcher> settingsProvider) {
    return new ReceiptFactory(requestProvider, configProvider, settingsProvider);
  }
}
