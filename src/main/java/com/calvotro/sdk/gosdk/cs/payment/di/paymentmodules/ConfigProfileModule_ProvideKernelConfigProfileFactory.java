/*
 * Supplies the TransactionConfig returned by ConfigProfileModule.provideKernelConfigProfile,
 * needing nothing but the module stored at construction.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules;

import com.calvotro.terminal.TransactionConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigProfileModule_ProvideKernelConfigProfileFactory implements Factory<TransactionConfig> {
  private final ConfigProfileModule module;

  public ConfigProfileModule_ProvideKernelConfigProfileFactory(ConfigProfileModule module) {
    this.module = module;
  }

  @Override
  public TransactionConfig get() {
    // Each call delegates to the static method, which calls the module again and throws
    // NullPointerException on a null result, so dependents never see null.
    return provideKernelConfigProfile(module);
  }

  public static ConfigProfileModule_ProvideKernelConfigProfileFactory create(
      ConfigProfileModule module) {
    return new ConfigProfileModule_ProvideKernelConfigProfileFactory(module);
  }

  public static TransactionConfig provideKernelConfigProfile(ConfigProfileModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideKernelConfigProfile());
  }
}
