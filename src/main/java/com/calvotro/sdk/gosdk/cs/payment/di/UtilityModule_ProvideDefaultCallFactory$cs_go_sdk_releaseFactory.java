/*
 * Dagger factory that asks the module for its default Retrofit CallAdapter.Factory, with no other
 * dependencies. The module method is called anew on each get(), and a null result is rejected
 * before it reaches the graph.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.CallAdapter;

/**
 * This factory creates a factory of default call adapter.
 * Provides a factory of provideDefaultCallFactory$cs_go_sdk_release()
 */
public final class UtilityModule_ProvideDefaultCallFactory$cs_go_sdk_releaseFactory implements Factory<CallAdapter.Factory> {
  private final UtilityModule module;

  public UtilityModule_ProvideDefaultCallFactory$cs_go_sdk_releaseFactory(UtilityModule module) {
    this.module = module;
  }

  @Override
  public final CallAdapter.Factory get() {
    return provideDefaultCallFactory$cs_go_sdk_release(module);
  }

  public static UtilityModule_ProvideDefaultCallFactory$cs_go_sdk_releaseFactory create(
      UtilityModule module) {
    return new UtilityModule_ProvideDefaultCallFactory$cs_go_sdk_releaseFactory(module);
  }

  public static CallAdapter.Factory provideDefaultCallFactory$cs_go_sdk_release(
      UtilityModule instance) {
    // A null from the module makes checkNotNullFromProvides throw NullPointerException rather than
    // give Retrofit a null adapter factory.
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultCallFactory$cs_go_sdk_release());
  }
}
