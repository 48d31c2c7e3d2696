/*
 * Produces the payment Retrofit by fetching an OkHttpClient from its provider and passing it to
 * NetworkModule.INSTANCE.provideRetrofitPayment, and NetworkModule_ProvideApiServicePaymentFactory
 * takes a Retrofit of this kind as its input.
 */
package com.payment.laundry.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitPaymentFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideRetrofitPaymentFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofitPayment(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitPaymentFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideRetrofitPaymentFactory(okHttpClientProvider);
  }

  public static Retrofit provideRetrofitPayment(OkHttpClient okHttpClient) {
    // A null from the module is rejected with NullPointerException, so get() never returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofitPayment(okHttpClient));
  }
}
