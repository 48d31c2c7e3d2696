/*
 * Sets the two SharedPreferences fields of an existing CSPreferenceUtil. Both fields share a type
 * and are told apart only by the named qualifiers on the setters. injectMembers reads both
 * providers and assigns the main store first, then the certificate store. CSPreferenceUtil_Factory
 * calls the static setters directly after construction.
 */
package com.calvotro.sdk.gosdk.cs.util;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class CSPreferenceUtil_MembersInjector implements MembersInjector<CSPreferenceUtil> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SharedPreferences> certSharedPreferencesProvider;

  public CSPreferenceUtil_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences> certSharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.certSharedPreferencesProvider = certSharedPreferencesProvider;
  }

  public static MembersInjector<CSPreferenceUtil> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences> certSharedPreferencesProvider) {
    return new CSPreferenceUtil_MembersInjector(sharedPreferencesProvider, certSharedPreferencesProvider);
  }

  @Override
  public void injectMembers(CSPreferenceUtil instance) {
    // Each provider is read once per call, and the two assignments do not depend on each other.
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectCertSharedPreferences(instance, certSharedPreferencesProvider.get());
  }

  /**
   * The name qualifier tells Dagger which SharedPreferences binding feeds this setter. It must
   * match the name on the binding that supplies the main store.
   */
  @Named("clovercsgo_prefs")
  public static void injectSharedPreferences(CSPreferenceUtil instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  /**
   * This uses a different name from the setter above, so the certificate store is resolved as its
   * own binding and never mixed up with the main preferences.
   */
  @Named("clovercsgo_cert_prefs")
  public static void injectCertSharedPreferences(CSPreferenceUtil instance,
      SharedPreferences certSharedPreferences) {
    instance.certSharedPreferences = certSharedPreferences;
  }
}
