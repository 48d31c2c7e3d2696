/*
 * Builds an AuthRepository from three ApiService providers, which the field names tie to a
 * default, a sandbox and a live service. Each get() pulls one service from each provider and
 * passes them to the constructor in that fixed order.
 */
package com.payment.laundry.repository;

import com.payment.laundry.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<ApiService> braterixSandboxApiServiceProvider;

  private final Provider<ApiService> braterixLiveApiServiceProvider;

  public AuthRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<ApiService> braterixSandboxApiServiceProvider,
      Provider<ApiService> braterixLiveApiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.braterixSandboxApiServiceProvider = braterixSandboxApiServiceProvider;
    this.braterixLiveApiServiceProvider = braterixLiveApiServiceProvider;
  }

  @Override
  public AuthRepository get() {
    // All three parameters share the type ApiService, so the compiler cannot catch a swapped
    // order, and the positions here, in create() and in newInstance must stay aligned with the
    // AuthRepository constructor.
    return newInstance(apiServiceProvider.get(), braterixSandboxApiServiceProvider.get(), braterixLiveApiServiceProvider.get());
  }

  public static AuthRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<ApiService> braterixSandboxApiServiceProvider,
      Provider<ApiService> braterixLiveApiServiceProvider) {
    return new AuthRepository_Factory(apiServiceProvider, braterixSandboxApiServiceProvider, braterixLiveApiServiceProvider);
  }

  public static AuthRepository newInstance(ApiService apiService,
      ApiService braterixSandboxApiService, ApiService braterixLiveApiService) {
    return new AuthRepository(apiService, braterixSandboxApiService, braterixLiveApiService);
  }
}
