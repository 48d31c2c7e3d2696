/*
 * Dagger factory that decides whether the production environment is active by passing a
 * CSEnvironmentUtil from its provider to the module's provideIsProd. The module returns a
 * primitive boolean, which get() boxes into the Boolean the Factory interface needs. No null check
 * is done or needed here.
 */
package com.calvotro.sdk.gosdk.cs.payment.di;

import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for environment.
 * Provides a factory of provideIsProd()
 */
public final class UtilityModule_ProvideIsProdFactory implements Factory<Boolean> {
  private final UtilityModule module;

  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  public UtilityModule_ProvideIsProdFactory(UtilityModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    this.module = module;
    this.environmentUtilProvider = environmentUtilProvider;
  }

  @Override
  public final Boolean get() {
    return provideIsProd(module, environmentUtilProvider.get());
  }

  public static UtilityModule_ProvideIsProdFactory create(UtilityModule module,
      Provider<CSEnvironmentUtil> environmentUtilProvider) {
    return new UtilityModule_ProvideIsProdFactory(module, environmentUtilProvider);
  }

  /**
   * Because the result is a primitive, it can never be null, unlike the String and object
   * factories that wrap their results in checkNotNullFromProvides.
   */
  public static boolean provideIsProd(UtilityModule instance, CSEnvironmentUtil environmentUtil) {
    return instance.provideIsProd(environmentUtil);
  }
}
