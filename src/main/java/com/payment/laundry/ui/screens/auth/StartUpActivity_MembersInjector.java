/*
 * Sets a StartUpActivity's preferences field from a Preferences provider given to the constructor
 * or to create.
 */
package com.payment.laundry.ui.screens.auth;

import com.payment.laundry.utils.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartUpActivity_MembersInjector implements MembersInjector<StartUpActivity> {
  private final Provider<Preferences> preferencesProvider;

  public StartUpActivity_MembersInjector(Provider<Preferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<StartUpActivity> create(
      Provider<Preferences> preferencesProvider) {
    return new StartUpActivity_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(StartUpActivity instance) {
    // get() runs on every injectMembers call, so injecting the same activity twice replaces the
    // field with whatever the provider returns the second time.
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(StartUpActivity instance, Preferences preferences) {
    // This is a direct field write, so the field must not be private or this assignment will not
    // compile.
    instance.preferences = preferences;
  }
}
