/*
 * Dagger factory that asks the module for a storage File built from a Context, an employee ID and
 * a merchant ID, each taken from its own provider on every get(). The static helper passes the
 * three values to provideStorage and throws NullPointerException if the module returns null.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class UtilityModule_ProvideStorageFactory implements Factory<File> {
  private final UtilityModule module;

  private final Provider<Context> contextProvider;

  /**
   * Both ID providers have type Provider<String>, so only their position in the constructor tells
   * them apart.
   */
  private final Provider<String> employeeIdProvider;

  private final Provider<String> merchantIdProvider;

  public UtilityModule_ProvideStorageFactory(UtilityModule module,
      Provider<Context> contextProvider, Provider<String> employeeIdProvider,
      Provider<String> merchantIdProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.employeeIdProvider = employeeIdProvider;
    this.merchantIdProvider = merchantIdProvider;
  }

  @Override
  public final File get() {
    // Employee ID comes before merchant ID here and in provideStorage; swapping the two providers
    // would still compile but would pass the IDs the wrong way round.
    return provideStorage(module, contextProvider.get(), employeeIdProvider.get(), merchantIdProvider.get());
  }

  public static UtilityModule_ProvideStorageFactory create(UtilityModule module,
      Provider<Context> contextProvider, Provider<String> employeeIdProvider,
      Provider<String> merchantIdProvider) {
    return new UtilityModule_ProvideStorageFactory(module, contextProvider, employeeIdProvider, merchantIdProvider);
  }

  public static File provideStorage(UtilityModule instance, Context context, String employeeId,
      String merchantId) {
    return Preconditions.checkNotNullFromProvides(instance.provideStorage(context, employeeId, merchantId));
  }
}
