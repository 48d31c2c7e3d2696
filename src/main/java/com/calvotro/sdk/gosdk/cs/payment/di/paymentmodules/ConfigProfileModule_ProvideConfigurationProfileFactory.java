/*
 * Produces a DeviceInfo2 by fetching a CSEnvironmentUtil from its provider and passing it to
 * ConfigProfileModule.provideConfigurationProfile. get() uses the stored module and provider,
 * while the static method lets a caller that already holds both values skip the provider.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules;

import com.calvotro.payment.data.DeviceInfo2;
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigProfileModule_ProvideConfigurationProfileFactory implements Factory<DeviceInfo2> {
  private final ConfigProfileModule module;

  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  public ConfigProfileModule_ProvideConfigurationProfileFactory(ConfigProfileModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    this.module = module;
    this.environmentUtilProvider = environmentUtilProvider;
  }

  @Override
  public DeviceInfo2 get() {
    // The environment util is fetched anew on each call, before the module method runs. Whether it
    // is a shared instance depends on how environmentUtilProvider is bound.
    return provideConfigurationProfile(module, environmentUtilProvider.get());
  }

  public static ConfigProfileModule_ProvideConfigurationProfileFactory create(
      ConfigProfileModule module, Provider<CSEnvironmentUtil> environmentUtilProvider) {
    return new ConfigProfileModule_ProvideConfigurationProfileFactory(module, environmentUtilProvider);
  }

  public static DeviceInfo2 provideConfigurationProfile(ConfigProfileModule module,
      CSEnvironmentUtil environmentUtil) {
    // A null profile from the module is rejected here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideConfigurationProfile(environmentUtil));
  }
}
