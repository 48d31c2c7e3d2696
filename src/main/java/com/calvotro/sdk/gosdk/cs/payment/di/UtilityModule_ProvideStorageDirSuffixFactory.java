/*
 * Dagger factory that returns the storage directory suffix String straight from the module on each
 * get().
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import dagger.internal.Factory;

public final class UtilityModule_ProvideStorageDirSuffixFactory implements Factory<String> {
  private final UtilityModule module;

  public UtilityModule_ProvideStorageDirSuffixFactory(UtilityModule module) {
    this.module = module;
  }

  @Override
  public final String get() {
    return provideStorageDirSuffix(module);
  }

  public static UtilityModule_ProvideStorageDirSuffixFactory create(UtilityModule module) {
    return new UtilityModule_ProvideStorageDirSuffixFactory(module);
  }

  public static String provideStorageDirSuffix(UtilityModule instance) {
    // Unlike the other String factories here, the result is returned without
    // checkNotNullFromProvides, so a null reaches the caller as it is.
    return instance.provideStorageDirSuffix();
  }
}
