/*
 * Dagger factory that reads the reseller ID String from the module on each get() and throws
 * NullPointerException if the module returns null.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilityModule_ProvideResellerIDFactory implements Factory<String> {
  private final UtilityModule module;

  public UtilityModule_ProvideResellerIDFactory(UtilityModule module) {
    this.module = module;
  }

  @Override
  public final String get() {
    return provideResellerID(module);
  }

  public static UtilityModule_ProvideResellerIDFactory create(UtilityModule module) {
    return new UtilityModule_ProvideResellerIDFactory(module);
  }

  public static String provideResellerID(UtilityModule instance) {
    // The value is fetched again on every call, so changes in the module's source show up on the
    // next get().
    return Preconditions.checkNotNullFromProvides(instance.provideResellerID());
  }
}
