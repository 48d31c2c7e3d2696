/*
 * Builds SaveSBLastUpdatedTime objects for Dagger from a CSPreferenceUtil provider, which is read
 * on every get(). The static create and newInstance helpers let wiring code build the factory or
 * the use case without calling the constructors directly.
 */
package com.calvotro.sdk.gosdk.cs.usecase;

import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SaveSBLastUpdatedTime_Factory implements Factory<SaveSBLastUpdatedTime> {
  private final Provider<CSPreferenceUtil> preferenceUtilProvider;

  public SaveSBLastUpdatedTime_Factory(Provider<CSPreferenceUtil> preferenceUtilProvider) {
    this.preferenceUtilProvider = preferenceUtilProvider;
  }

  @Override
  public SaveSBLastUpdatedTime get() {
    // get() routes through newInstance so that provider-based and direct construction build the
    // object in the same way.
    return newInstance(preferenceUtilProvider.get());
  }

  public static SaveSBLastUpdatedTime_Factory create(
      Provider<CSPreferenceUtil> preferenceUtilProvider) {
    return new SaveSBLastUpdatedTime_Factory(preferenceUtilProvider);
  }

  public static SaveSBLastUpdatedTime newInstance(CSPreferenceUtil preferenceUtil) {
    return new SaveSBLastUpdatedTime(preferenceUtil);
  }
}
