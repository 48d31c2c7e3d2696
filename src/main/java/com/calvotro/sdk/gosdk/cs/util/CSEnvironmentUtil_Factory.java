/*
 * Builds CSEnvironmentUtil objects in two steps: a no-argument constructor, then field injection
 * of EnvironmentDetails through the members injector's static setter. The object is only complete
 * after both steps.
 */
package com.calvotro.sdk.gosdk.cs.util;

import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CSEnvironmentUtil_Factory implements Factory<CSEnvironmentUtil> {
  private final Provider<EnvironmentDetails> environmentDetailsProvider;

  public CSEnvironmentUtil_Factory(Provider<EnvironmentDetails> environmentDetailsProvider) {
    this.environmentDetailsProvider = environmentDetailsProvider;
  }

  @Override
  public CSEnvironmentUtil get() {
    CSEnvironmentUtil instance = newInstance();
    // newInstance leaves environmentDetails unset. This assignment must run before the instance is
    // returned, so a caller that uses newInstance alone gets an object without its details.
    CSEnvironmentUtil_MembersInjector.injectEnvironmentDetails(instance, environmentDetailsProvider.get());
    return instance;
  }

  public static CSEnvironmentUtil_Factory create(
      Provider<EnvironmentDetails> environmentDetailsProvider) {
    return new CSEnvironmentUtil_Factory(environmentDetailsProvider);
  }

  public static CSEnvironmentUtil newInstance() {
    return new CSEnvironmentUtil();
  }
}
