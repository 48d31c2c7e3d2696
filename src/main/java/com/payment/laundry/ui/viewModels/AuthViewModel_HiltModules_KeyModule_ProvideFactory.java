/*
 * Every path (get, create, provide) returns KeyModule.provide's value, and create always hands out
 * the same instance.
 */
package com.payment.laundry.ui.viewModels;

import dagger.internal.Factory;

/**
 * Supplies the constant true that marks AuthViewModel in the view model key map.
 */
public final class AuthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AuthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AuthViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM builds the instance once, thread-safely, when create() first touches
   * this class.
   */
  private static final class InstanceHolder {
    static final AuthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
