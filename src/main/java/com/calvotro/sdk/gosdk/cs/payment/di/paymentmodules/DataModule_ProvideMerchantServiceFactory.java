/*
 * Creates a MerchantApi by resolving a Retrofit from retrofitProvider and handing it to
 * DataModule.provideMerchantService. Each get() repeats both steps.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules;

import com.calvotro.payment.data.network.api.MerchantApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideMerchantServiceFactory implements Factory<MerchantApi> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideMerchantServiceFactory(DataModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MerchantApi get() {
    // The Retrofit is fetched afresh on every call; which instance it is depends on the binding
    // given to the constructor.
    return provideMerchantService(module, retrofitProvider.get());
  }

  public static DataModule_ProvideMerchantServiceFactory create(DataModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideMerchantServiceFactory(module, retrofitProvider);
  }

  /**
   * Static form for callers that already hold a Retrofit and so bypass the provider. get() routes
   * through it, so both paths apply the same null check, which throws NullPointerException when
   * the module returns null.
   */
  public static MerchantApi provideMerchantService(DataModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideMerchantService(retrofit));
  }
}
