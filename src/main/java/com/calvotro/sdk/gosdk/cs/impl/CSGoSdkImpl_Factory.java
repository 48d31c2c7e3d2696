/*
 * Constructs CSGoSdkImpl directly through its constructor, with no module in between. It takes six
 * dependencies: coroutine dispatchers, SDK configuration, card reader manager, payment manager,
 * preference util and the card tokenizing use case. get() resolves all six providers and calls
 * newInstance, the only place in this file that calls the constructor. There is no null check on
 * the result because a constructor cannot return null. SdkModule_ProvideCSGoSdkFactory takes a
 * Provider of this type to expose it as CSGoSdk.
 */
package com.calvotro.sdk.gosdk.cs.impl;

import com.calvotro.sdk.gosdk.cs.CSGoSdkConfiguration;
import com.calvotro.sdk.gosdk.cs.ICardReaderManager;
import com.calvotro.sdk.gosdk.cs.PaymentManager;
import com.calvotro.sdk.gosdk.cs.usecase.TokenizeCard;
import com.calvotro.sdk.gosdk.cs.util.CSCoroutineDispatchers;
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CSGoSdkImpl_Factory implements Factory<CSGoSdkImpl> {
  private final Provider<CSCoroutineDispatchers> dispatchersProvider;

  private final Provider<CSGoSdkConfiguration> configurationProvider;

  private final Provider<ICardReaderManager> cardReaderManagerProvider;

  private final Provider<PaymentManager> paymentManagerProvider;

  private final Provider<CSPreferenceUtil> preferenceUtilProvider;

  private final Provider<TokenizeCard> tokenizeCardProvider;

  public CSGoSdkImpl_Factory(Provider<CSCoroutineDispatchers> dispatchersProvider,
      Provider<CSGoSdkConfiguration> configurationProvider,
      Provider<ICardReaderManager> cardReaderManagerProvider,
      Provider<PaymentManager> paymentManagerProvider,
      Provider<CSPreferenceUtil> preferenceUtilProvider,
      Provider<TokenizeCard> tokenizeCardProvider) {
    this.dispatchersProvider = dispatchersProvider;
    this.configurationProvider = configurationProvider;
    this.cardReaderManagerProvider = cardReaderManagerProvider;
    this.paymentManagerProvider = paymentManagerProvider;
    this.preferenceUtilProvider = preferenceUtilProvider;
    this.tokenizeCardProvider = tokenizeCardProvider;
  }

  @Override
  public CSGoSdkImpl get() {
    // Providers are resolved in constructor parameter order, dispatchers first and tokenizer last.
    // If any one throws, none after it are resolved and no instance is built. Each call creates a
    // new CSGoSdkImpl unless a scoped wrapper sits around this factory.
    return newInstance(dispatchersProvider.get(), configurationProvider.get(), cardReaderManagerProvider.get(), paymentManagerProvider.get(), preferenceUtilProvider.get(), tokenizeCardProvider.get());
  }

  public static CSGoSdkImpl_Factory create(Provider<CSCoroutineDispatchers> dispatchersProvider,
      Provider<CSGoSdkConfiguration> configurationProvider,
      Provider<ICardReaderManager> cardReaderManagerProvider,
      Provider<PaymentManager> paymentManagerProvider,
      Provider<CSPreferenceUtil> preferenceUtilProvider,
      Provider<TokenizeCard> tokenizeCardProvider) {
    return new CSGoSdkImpl_Factory(dispatchersProvider, configurationProvider, cardReaderManagerProvider, paymentManagerProvider, preferenceUtilProvider, tokenizeCardProvider);
  }

  /**
   * Arguments are passed to the CSGoSdkImpl constructor by position, in the same order that get()
   * and create() use. Reordering the constructor parameters therefore means updating all three
   * methods together.
   */
  public static CSGoSdkImpl newInstance(CSCoroutineDispatchers dispatchers,
      CSGoSdkConfiguration configuration, ICardReaderManager cardReaderManager,
      PaymentManager paymentManager, CSPreferenceUtil preferenceUtil, TokenizeCard tokenizeCard) {
    return new CSGoSdkImpl(dispatchers, configuration, cardReaderManager, paymentManager, preferenceUtil, tokenizeCard);
  }
}
