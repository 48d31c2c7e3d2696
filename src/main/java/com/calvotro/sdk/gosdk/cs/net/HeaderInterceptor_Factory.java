/*
 * Builds a new HeaderInterceptor on each get() call, as a Dagger factory, from a
 * NetworkErrorStrings and a CSPreferenceUtil taken from providers. create() stores the two
 * providers, and newInstance builds the interceptor straight from ready values without going
 * through any provider.
 */
package com.calvotro.sdk.gosdk.cs.net;

import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link HeaderInterceptor}.
 */
public final class HeaderInterceptor_Factory implements Factory<HeaderInterceptor> {
  private final Provider<NetworkErrorStrings> networkErrorStringsProvider;

  private final Provider<CSPreferenceUtil> preferenceUtilProvider;

  public HeaderInterceptor_Factory(
      Provider<NetworkErrorStrings> networkErrorStringsProvider,
      Provider<CSPreferenceUtil> preferenceUtilProvider) {
    this.networkErrorStringsProvider = networkErrorStringsProvider;
    this.preferenceUtilProvider = preferenceUtilProvider;
  }

  @Override
  public final HeaderInterceptor get() {
    // Both providers are queried on every call, so whether the dependencies are shared or new
    // depends on how those providers are scoped.
    return newInstance(networkErrorStringsProvider.get(), preferenceUtilProvider.get());
  }

  public static HeaderInterceptor_Factory create(
      Provider<NetworkErrorStrings> networkErrorStringsProvider,
      Provider<CSPreferenceUtil> preferenceUtilProvider) {
    return new HeaderInterceptor_Factory(networkErrorStringsProvider, preferenceUtilProvider);
  }

  /**
   * Constructor arguments are passed in the constructor's declared order.
   */
  public static HeaderInterceptor newInstance(NetworkErrorStrings networkErrorStrings,
      CSPreferenceUtil preferenceUtil) {
    return new HeaderInterceptor(networkErrorStrings, preferenceUtil);
  }
}
