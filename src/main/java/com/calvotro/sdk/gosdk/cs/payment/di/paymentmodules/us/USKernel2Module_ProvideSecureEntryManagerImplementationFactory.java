/*
 * Supplies a SecureEntryManager by taking one from implProvider and passing it to the static
 * method USKernel2Module.provideSecureEntryManagerImplementation, repeating both steps on each
 * get().
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us;

import com.calvotro.cardflow.SecureEntryManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class USKernel2Module_ProvideSecureEntryManagerImplementationFactory implements Factory<SecureEntryManager> {
  /**
   * Input and output share the SecureEntryManager type, so this provider must not lead back to
   * this factory, or get() would recurse without end.
   */
  private final Provider<SecureEntryManager> implProvider;

  public USKernel2Module_ProvideSecureEntryManagerImplementationFactory(
      Provider<SecureEntryManager> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public SecureEntryManager get() {
    return provideSecureEntryManagerImplementation(implProvider.get());
  }

  public static USKernel2Module_ProvideSecureEntryManagerImplementationFactory create(
      Provider<SecureEntryManager> implProvider) {
    return new USKernel2Module_ProvideSecureEntryManagerImplementationFactory(implProvider);
  }

  public static SecureEntryManager provideSecureEntryManagerImplementation(
      SecureEntryManager impl) {
    // If the module method returns null, checkNotNullFromProvides throws NullPointerException
    // instead of handing null to dependents.
    return Preconditions.checkNotNullFromProvides(USKernel2Module.provideSecureEntryManagerImplementation(impl));
  }
}
