package com.payment.laundry.di;

import com.payment.laundry.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds the ApiService for the BraterixLive binding from whatever Retrofit the provider yields.
 * Nothing is cached here, so every get() makes a fresh call.
 */
public final class NetworkModule_ProvideApiServiceBraterixLiveFactory implements Factory<ApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideApiServiceBraterixLiveFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideApiServiceBraterixLive(retrofitProvider.get());
  }

  public static NetworkModule_ProvideApiServiceBraterixLiveFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideApiServiceBraterixLiveFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails at once with NullPointerException.
   */
  public static ApiService provideApiServiceBraterixLive(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiServiceBraterixLive(retrofit));
  }
}
