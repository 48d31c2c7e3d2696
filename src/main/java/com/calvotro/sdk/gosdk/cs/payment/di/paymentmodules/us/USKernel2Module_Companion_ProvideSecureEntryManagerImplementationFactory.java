/*
 * Supplies a SecureEntryManager by taking one from implProvider and passing it through
 * USKernel2Module.Companion.provideSecureEntryManagerImplementation. Each get() asks the provider
 * again before calling the companion method.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us;

import com.calvotro.cardflow.SecureEntryManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class USKernel2Module_Companion_ProvideSecureEntryManagerImplementationFactory implements Factory<SecureEntryManager> {
  /**
   * This field has the same type as the result, so it has to resolve to a different binding from
   * the one this factory serves; otherwise get() would call itself without end.
   */
  private final Provider<SecureEntryManager> implProvider;

  public USKernel2Module_Companion_ProvideSecureEntryManagerImplementationFactory(
      Provider<SecureEntryManager> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public SecureEntryManager get() {
    return provideSecureEntryManagerImplementation(implProvider.get());
  }

  public static USKernel2Module_Companion_ProvideSecureEntryManagerImplementationFactory create(
      Provider<SecureEntryManager> implProvider) {
    return new USKernel2Module_Companion_ProvideSecureEntryManagerImplementationFactory(implProvider);
  }

  public static SecureEntryManager provideSecureEntryManagerImplementation(
      SecureEntryManager impl) {
    // A null return from the companion method raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(USKernel2Module.Companion.provideSecureEntryManagerImplementation(impl));
  }
}
