/*
 * Creates a PaymentRepository around one ApiService, taken from its provider on each get(), so
 * every call constructs a new repository.
 */
package com.payment.laundry.repository;

import com.payment.laundry.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentRepository_Factory implements Factory<PaymentRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public PaymentRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public PaymentRepository get() {
    return newInstance(apiServiceProvider.get());
  }

  public static PaymentRepository_Factory create(Provider<ApiService> apiServiceProvider) {
    return new PaymentRepository_Factory(apiServiceProvider);
  }

  public static PaymentRepository newInstance(ApiService apiService) {
    // Which ApiService arrives depends on the provider passed to create(), and this class does not
    // choose among the payment, sandbox or live services.
    return new PaymentRepository(apiService);
  }
}
