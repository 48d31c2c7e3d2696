/*
 * Fills the environmentDetails field of an already constructed CSEnvironmentUtil. Dagger can use
 * injectMembers with the held provider. The factory calls the static setter directly with a value
 * it has already fetched.
 */
package com.calvotro.sdk.gosdk.cs.util;

import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CSEnvironmentUtil_MembersInjector implements MembersInjector<CSEnvironmentUtil> {
  private final Provider<EnvironmentDetails> environmentDetailsProvider;

  public CSEnvironmentUtil_MembersInjector(
      Provider<EnvironmentDetails> environmentDetailsProvider) {
    this.environmentDetailsProvider = environmentDetailsProvider;
  }

  public static MembersInjector<CSEnvironmentUtil> create(
      Provider<EnvironmentDetails> environmentDetailsProvider) {
    return new CSEnvironmentUtil_MembersInjector(environmentDetailsProvider);
  }

  @Override
  public void injectMembers(CSEnvironmentUtil instance) {
    // Reads the provider once per call, so each injection takes whatever value the provider
    // returns at that moment.
    injectEnvironmentDetails(instance, environmentDetailsProvider.get());
  }

  /**
   * Assigns the field directly from another class. The field therefore cannot be private and
   * CSEnvironmentUtil must stay in this package. The method is static so that callers need no
   * injector instance.
   */
  public static void injectEnvironmentDetails(CSEnvironmentUtil instance,
      EnvironmentDetails environmentDetails) {
    instance.environmentDetails = environmentDetails;
  }
}
