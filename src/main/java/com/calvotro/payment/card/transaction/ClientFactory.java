/*
 * Builds a new TransactionSettingsRepository on each get() call from a DeviceSyncer provider and
 * an EntitlementMaybeService provider. The providers are stored by the private constructor through
 * create.
 */
package com.calvotro.payment.card.transaction;

import com.calvotro.payment.factory.DeviceSyncer;
import com.calvotro.payment.factory.EntitlementMaybeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientFactory implements Factory {
  private final Provider<DeviceSyncer> firstProvider;

  private final Provider<EntitlementMaybeService> secondProvider;

  private ClientFactory(Provider<DeviceSyncer> firstProvider,
      Provider<EntitlementMaybeService> secondProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public final Object get() {
    // Both providers are queried only here, first then second, and their values are passed in that
    // order.
    return new TransactionSettingsRepository(firstProvider.get(), secondProvider.get());
  }

  public static ClientFactory create(Provider<DeviceSyncer> firstProvider,
      Provider<EntitlementMaybeService> secondProvider) {
    return new ClientFactory(firstProvider, secondProvider);
  }
}
