/*
 * Sits in the middle of the OkHttpClient to Retrofit to ApiService chain for BraterixLive, and its
 * output is the kind of Retrofit that NetworkModule_ProvideApiServiceBraterixLiveFactory consumes.
 */
package com.payment.laundry.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Turns the OkHttpClient into the Retrofit for the BraterixLive binding. The client provider is
 * queried on each get().
 */
public final class NetworkModule_ProvideRetrofitBraterixLiveFactory implements Factory<Retrofit> {
  /**
   * Holding a provider rather than a client means no client is built until get(), and the
   * component decides how clients are scoped.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideRetrofitBraterixLiveFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofitBraterixLive(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitBraterixLiveFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideRetrofitBraterixLiveFactory(okHttpClientProvider);
  }

  public static Retrofit provideRetrofitBraterixLive(OkHttpClient okHttpClient) {
    // Callers that already hold a client can use this static method directly. It throws
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofitBraterixLive(okHttpClient));
  }
}
