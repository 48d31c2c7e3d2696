/*
 * Dagger factory that reads the employee ID String from the module on each get() and throws
 * NullPointerException if the module returns null.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilityModule_ProvideEmployeeIdFactory implements Factory<String> {
  private final UtilityModule module;

  public UtilityModule_ProvideEmployeeIdFactory(UtilityModule module) {
    this.module = module;
  }

  @Override
  public final String get() {
    return provideEmployeeId(module);
  }

  public static UtilityModule_ProvideEmployeeIdFactory create(UtilityModule module) {
    return new UtilityModule_ProvideEmployeeIdFactory(module);
  }

  public static String provideEmployeeId(UtilityModule instance) {
    // The null check runs on every call, not just the first.
    return Preconditions.checkNotNullFromProvides(instance.provideEmployeeId());
  }
}
