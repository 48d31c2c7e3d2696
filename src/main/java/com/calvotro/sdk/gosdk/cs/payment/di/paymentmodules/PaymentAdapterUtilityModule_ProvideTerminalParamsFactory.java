/*
 * Supplies the Map<String, String> returned by PaymentAdapterUtilityModule.provideTerminalParams,
 * calling the stored module again on each get().
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Map;

public final class PaymentAdapterUtilityModule_ProvideTerminalParamsFactory implements Factory<Map<String, String>> {
  private final PaymentAdapterUtilityModule module;

  public PaymentAdapterUtilityModule_ProvideTerminalParamsFactory(
      PaymentAdapterUtilityModule module) {
    this.module = module;
  }

  @Override
  public Map<String, String> get() {
    return provideTerminalParams(module);
  }

  public static PaymentAdapterUtilityModule_ProvideTerminalParamsFactory create(
      PaymentAdapterUtilityModule module) {
    return new PaymentAdapterUtilityModule_ProvideTerminalParamsFactory(module);
  }

  public static Map<String, String> provideTerminalParams(PaymentAdapterUtilityModule module) {
    // The check only looks at the reference. An empty map passes through unchanged; only a null
    // map triggers NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideTerminalParams());
  }
}
