/*
 * Builds CSPreferenceUtil objects by passing a CSEnvironmentUtil to the constructor, then
 * injecting two SharedPreferences fields through the members injector's static setters. Each get()
 * reads all three providers in a fixed order: environment utility, main preferences, then
 * certificate preferences. The instance is only returned after both fields are set.
 */
package com.calvotro.sdk.gosdk.cs.util;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CSPreferenceUtil_Factory implements Factory<CSPreferenceUtil> {
  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * This has the same type as the provider above. Only the parameter order in the constructor and
   * in create keeps them apart, so swapping the arguments would put each store into the other's
   * field without any error.
   */
  private final Provider<SharedPreferences> certSharedPreferencesProvider;

  public CSPreferenceUtil_Factory(Provider<CSEnvironmentUtil> environmentUtilProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences> certSharedPreferencesProvider) {
    this.environmentUtilProvider = environmentUtilProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.certSharedPreferencesProvider = certSharedPreferencesProvider;
  }

  @Override
  public CSPreferenceUtil get() {
    // The environment utility is a constructor argument, so it is available while the constructor
    // runs. The two preference fields are still unset at that point.
    CSPreferenceUtil instance = newInstance(environmentUtilProvider.get());
    CSPreferenceUtil_MembersInjector.injectSharedPreferences(instance, sharedPreferencesProvider.get());
    // After this line both stores are in place. Code in the constructor that reads either field
    // would see no value.
    CSPreferenceUtil_MembersInjector.injectCertSharedPreferences(instance, certSharedPreferencesProvider.get());
    return instance;
  }

  public static CSPreferenceUtil_Factory create(
      Provider<CSEnvironmentUtil> environmentUtilProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences> certSharedPreferencesProvider) {
    return new CSPreferenceUtil_Factory(environmentUtilProvider, sharedPreferencesProvider, certSharedPreferencesProvider);
  }

  public static CSPreferenceUtil newInstance(CSEnvironmentUtil environmentUtil) {
    return new CSPreferenceUtil(environmentUtil);
  }
}
