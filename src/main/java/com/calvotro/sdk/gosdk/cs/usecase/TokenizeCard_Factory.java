/*
 * Builds TokenizeCard objects for Dagger by fetching a CardSecureService from its provider on each
 * get() and handing it to the constructor.
 */
package com.calvotro.sdk.gosdk.cs.usecase;

import com.calvotro.sdk.gosdk.cs.net.CardSecureService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenizeCard_Factory implements Factory<TokenizeCard> {
  private final Provider<CardSecureService> csServiceProvider;

  public TokenizeCard_Factory(Provider<CardSecureService> csServiceProvider) {
    this.csServiceProvider = csServiceProvider;
  }

  @Override
  public TokenizeCard get() {
    // A new TokenizeCard is made on each call. Whether the service is shared depends on the
    // provider.
    return newInstance(csServiceProvider.get());
  }

  public static TokenizeCard_Factory create(Provider<CardSecureService> csServiceProvider) {
    return new TokenizeCard_Factory(csServiceProvider);
  }

  public static TokenizeCard newInstance(CardSecureService csService) {
    return new TokenizeCard(csService);
  }
}
