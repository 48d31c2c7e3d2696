/*
 * Derives EnvironmentDetails from the SDK configuration. get() fetches a CSGoSdkConfiguration from
 * its provider and passes it to the module's providesEnvironmentDetails. The configuration is
 * fetched again on each call, so the result reflects whatever the configuration provider returns
 * at that moment.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.CSGoSdkConfiguration;
import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SdkModule_ProvidesEnvironmentDetailsFactory implements Factory<EnvironmentDetails> {
  private final SdkModule module;

  private final Provider<CSGoSdkConfiguration> goSdkConfigurationProvider;

  public SdkModule_ProvidesEnvironmentDetailsFactory(SdkModule module,
      Provider<CSGoSdkConfiguration> goSdkConfigurationProvider) {
    this.module = module;
    this.goSdkConfigurationProvider = goSdkConfigurationProvider;
  }

  @Override
  public EnvironmentDetails get() {
    return providesEnvironmentDetails(module, goSdkConfigurationProvider.get());
  }

  public static SdkModule_ProvidesEnvironmentDetailsFactory create(SdkModule module,
      Provider<CSGoSdkConfiguration> goSdkConfigurationProvider) {
    return new SdkModule_ProvidesEnvironmentDetailsFactory(module, goSdkConfigurationProvider);
  }

  public static EnvironmentDetails providesEnvironmentDetails(SdkModule instance,
      CSGoSdkConfiguration goSdkConfiguration) {
    // Fails with a NullPointerException if the module yields null, which a provides method is not
    // allowed to do.
    return Preconditions.checkNotNullFromProvides(instance.providesEnvironmentDetails(goSdkConfiguration));
  }
}
