/*
 * Forms the sandbox leg of the OkHttpClient to Retrofit to ApiService chain, and the Retrofit it
 * returns is what NetworkModule_ProvideApiServiceBraterixSandboxFactory needs as input.
 */
package com.payment.laundry.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Turns the OkHttpClient into the Retrofit for the BraterixSandbox binding. The client provider is
 * queried again on every get().
 */
public final class NetworkModule_ProvideRetrofitBraterixSandboxFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideRetrofitBraterixSandboxFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofitBraterixSandbox(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitBraterixSandboxFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    // Equivalent to the constructor. Neither call touches the provider, so no client is built
    // until get().
    return new NetworkModule_ProvideRetrofitBraterixSandboxFactory(okHttpClientProvider);
  }

  public static Retrofit provideRetrofitBraterixSandbox(OkHttpClient okHttpClient) {
    // Throws NullPointerException when provideRetrofitBraterixSandbox returns null, so get() never
    // returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofitBraterixSandbox(okHttpClient));
  }
}
