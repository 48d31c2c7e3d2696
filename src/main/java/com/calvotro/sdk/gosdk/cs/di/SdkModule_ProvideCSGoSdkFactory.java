/*
 * Exposes the concrete CSGoSdkImpl under the CSGoSdk interface. get() obtains an implementation
 * from its provider and passes it through the module's provideCSGoSdk, whose result is what
 * callers receive as CSGoSdk.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.CSGoSdk;
import com.calvotro.sdk.gosdk.cs.impl.CSGoSdkImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SdkModule_ProvideCSGoSdkFactory implements Factory<CSGoSdk> {
  private final SdkModule module;

  private final Provider<CSGoSdkImpl> goSdkImplProvider;

  public SdkModule_ProvideCSGoSdkFactory(SdkModule module, Provider<CSGoSdkImpl> goSdkImplProvider) {
    this.module = module;
    this.goSdkImplProvider = goSdkImplProvider;
  }

  @Override
  public CSGoSdk get() {
    // Each get() asks the provider again, so whether the implementation is shared follows that
    // binding's scope, not this class.
    return provideCSGoSdk(module, goSdkImplProvider.get());
  }

  public static SdkModule_ProvideCSGoSdkFactory create(SdkModule module,
      Provider<CSGoSdkImpl> goSdkImplProvider) {
    return new SdkModule_ProvideCSGoSdkFactory(module, goSdkImplProvider);
  }

  public static CSGoSdk provideCSGoSdk(SdkModule instance, CSGoSdkImpl goSdkImpl) {
    // Rejects a null result with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCSGoSdk(goSdkImpl));
  }
}
