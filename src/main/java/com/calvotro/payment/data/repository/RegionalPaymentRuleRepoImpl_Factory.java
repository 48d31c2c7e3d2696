/*
 * Builds RegionalPaymentRuleRepoImpl instances for Dagger. The constructor and create only keep
 * the context and DeviceInfo2 providers, and get resolves both, context first, then hands them to
 * newInstance. Nothing is cached, so each get returns a new repository.
 */
package com.calvotro.payment.data.repository;

import android.content.Context;
import com.calvotro.payment.data.DeviceInfo2;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link RegionalPaymentRuleRepoImpl}.
 */
public final class RegionalPaymentRuleRepoImpl_Factory implements Factory<RegionalPaymentRuleRepoImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceInfo2> dataSourceProvider;

  public RegionalPaymentRuleRepoImpl_Factory(Provider<Context> contextProvider, Provider<DeviceInfo2> dataSourceProvider) {
    this.contextProvider = contextProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  /**
   * Provider failures propagate out of get unchanged. If the context provider throws, the data
   * source provider is never called.
   */
  @Override
  public final RegionalPaymentRuleRepoImpl get() {
    // Resolves both providers on every call and returns a new repository each time.
    return newInstance(contextProvider.get(), dataSourceProvider.get());
  }

  public static RegionalPaymentRuleRepoImpl_Factory create(Provider<Context> contextProvider, Provider<DeviceInfo2> dataSourceProvider) {
    return new RegionalPaymentRuleRepoImpl_Factory(contextProvider, dataSourceProvider);
  }

  public static RegionalPaymentRuleRepoImpl newInstance(Context context, DeviceInfo2 dataSource) {
    return new RegionalPaymentRuleRepoImpl(context, dataSource);
  }
}
