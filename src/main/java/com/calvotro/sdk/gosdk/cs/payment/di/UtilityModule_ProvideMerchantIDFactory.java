/*
 * Dagger factory that reads the merchant ID String from the module on each get() and throws
 * NullPointerException if the module returns null.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilityModule_ProvideMerchantIDFactory implements Factory<String> {
  private final UtilityModule module;

  public UtilityModule_ProvideMerchantIDFactory(UtilityModule module) {
    this.module = module;
  }

  @Override
  public final String get() {
    return provideMerchantID(module);
  }

  public static UtilityModule_ProvideMerchantIDFactory create(UtilityModule module) {
    return new UtilityModule_ProvideMerchantIDFactory(module);
  }

  public static String provideMerchantID(UtilityModule instance) {
    // Each call runs the module method again, with no caching.
    return Preconditions.checkNotNullFromProvides(instance.provideMerchantID());
  }
}
