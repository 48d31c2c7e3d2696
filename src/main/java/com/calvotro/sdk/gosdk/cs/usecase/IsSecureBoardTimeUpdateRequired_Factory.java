/*
 * Builds IsSecureBoardTimeUpdateRequired objects for Dagger by taking a CSPreferenceUtil from the
 * held provider and passing it to the constructor. The provider is read on every get(), not when
 * the factory is built.
 */
package com.calvotro.sdk.gosdk.cs.usecase;

import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsSecureBoardTimeUpdateRequired_Factory implements Factory<IsSecureBoardTimeUpdateRequired> {
  private final Provider<CSPreferenceUtil> preferenceUtilProvider;

  public IsSecureBoardTimeUpdateRequired_Factory(
      Provider<CSPreferenceUtil> preferenceUtilProvider) {
    this.preferenceUtilProvider = preferenceUtilProvider;
  }

  @Override
  public IsSecureBoardTimeUpdateRequired get() {
    // Each call constructs a new use case. Only the CSPreferenceUtil can be shared between calls,
    // and that depends on how its provider is scoped.
    return newInstance(preferenceUtilProvider.get());
  }

  public static IsSecureBoardTimeUpdateRequired_Factory create(
      Provider<CSPreferenceUtil> preferenceUtilProvider) {
    return new IsSecureBoardTimeUpdateRequired_Factory(preferenceUtilProvider);
  }

  public static IsSecureBoardTimeUpdateRequired newInstance(CSPreferenceUtil preferenceUtil) {
    return new IsSecureBoardTimeUpdateRequired(preferenceUtil);
  }
}
