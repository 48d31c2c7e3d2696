package com.payment.laundry.di;

import com.payment.laundry.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds the ApiService for the BraterixSandbox binding from whatever Retrofit the provider yields.
 * Nothing is cached here, so every get() calls the module again.
 */
public final class NetworkModule_ProvideApiServiceBraterixSandboxFactory implements Factory<ApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideApiServiceBraterixSandboxFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideApiServiceBraterixSandbox(retrofitProvider.get());
  }

  public static NetworkModule_ProvideApiServiceBraterixSandboxFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideApiServiceBraterixSandboxFactory(retrofitProvider);
  }

  /**
   * A null result from the module fails at once with NullPointerException.
   */
  public static ApiService provideApiServiceBraterixSandbox(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiServiceBraterixSandbox(retrofit));
  }
}
