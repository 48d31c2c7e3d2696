/*
 * Builds a new BleDeviceServiceBinder for Dagger on each get() call from five providers. The
 * constructor is private, so the static create method is the only way to obtain this factory, and
 * it only stores the providers. No provider is asked for a value until get() runs, so nothing is
 * resolved or cached when the factory is built.
 */
package com.calvotro.payment.binding;

import com.calvotro.payment.factory.AvailabilityChecker;
import com.calvotro.payment.factory.EntitlementFlowFactory;
import com.calvotro.payment.factory.RefreshSynchronizer;
import com.calvotro.payment.factory.TransactionFlowSource;
import com.calvotro.payment.factory.UpdateStatusUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get() is declared to return Object and callers must cast the
 * result to BleDeviceServiceBinder.
 */
public final class PaymentProcessorFactory implements Factory {
  /**
   * The type arguments show which dependency each provider supplies; the field names do not
   * describe them.
   */
  private final Provider<AvailabilityChecker> userProvider;

  private final Provider<RefreshSynchronizer> deviceProvider;

  private final Provider<EntitlementFlowFactory> tokenProvider;

  private final Provider<TransactionFlowSource> accountProvider;

  private final Provider<UpdateStatusUseCase> clockProvider;

  private PaymentProcessorFactory(Provider<AvailabilityChecker> userProvider,
      Provider<RefreshSynchronizer> deviceProvider, Provider<EntitlementFlowFactory> tokenProvider,
      Provider<TransactionFlowSource> accountProvider,
      Provider<UpdateStatusUseCase> clockProvider) {
    this.userProvider = userProvider;
    this.deviceProvider = deviceProvider;
    this.tokenProvider = tokenProvider;
    this.accountProvider = accountProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public final Object get() {
    // Java evaluates the arguments from left to right, so the five providers are queried in this
    // order on every call. The order must match the BleDeviceServiceBinder constructor's parameter
    // order.
    return new BleDeviceServiceBinder(userProvider.get(), deviceProvider.get(), tokenProvider.get(), accountProvider.get(), clockProvider.get());
  }

  public static PaymentProcessorFactory create(Provider<AvailabilityChecker> userProvider,
      Provider<RefreshSynchronizer> deviceProvider, Provider<EntitlementFlowFactory> tokenProvider,
      Provider<TransactionFlowSource> accountProvider,
      Provider<UpdateStatusUseCase> clockProvider) {
    return new PaymentProcessorFactory(userProvider, deviceProvider, tokenProvider, accountProvider, clockProvider);
  }
}
