package com.calvotro.payment.data.remote;

import com.calvotro.payment.data.network.api.MerchantApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link MerchantRemoteSource}.
 */
public final class MerchantRemoteSource_Factory implements Factory<MerchantRemoteSource> {
  private final Provider<MerchantApi> merchantApiProvider;

  public MerchantRemoteSource_Factory(Provider<MerchantApi> merchantApiProvider) {
    this.merchantApiProvider = merchantApiProvider;
  }

  @Override
  public final MerchantRemoteSource get() {
    // Resolves the API provider on every call and returns a new source each time.
    return newInstance(merchantApiProvider.get());
  }

  public static MerchantRemoteSource_Factory create(Provider<MerchantApi> merchantApiProvider) {
    return new MerchantRemoteSource_Factory(merchantApiProvider);
  }

  public static MerchantRemoteSource newInstance(MerchantApi merchantApi) {
    return new MerchantRemoteSource(merchantApi);
  }
}
