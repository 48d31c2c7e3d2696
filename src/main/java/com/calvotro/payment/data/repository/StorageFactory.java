package com.calvotro.payment.data.repository;

import android.content.Context;

import com.calvotro.payment.data.settings.EndPointAdapter;
import com.calvotro.payment.data.settings.PaymentService;
import com.calvotro.payment.data.remote.ApiClientFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new DccRepositoryImpl on each get() call from an Android Context, an ApiClientFactory,
 * a PaymentService and an EndPointAdapter. All four come from providers that create stores through
 * the private constructor.
 */
public final class StorageFactory implements Factory {
  /**
   * The Context comes from whatever binding the graph has for android.content.Context, and it is
   * fetched anew on every get().
   */
  private final Provider<Context> contextProvider;

  private final Provider<ApiClientFactory> cacheProvider;

  private final Provider<PaymentService> dbProvider;

  private final Provider<EndPointAdapter> prefsProvider;

  private StorageFactory(Provider<Context> contextProvider, Provider<ApiClientFactory> cacheProvider,
      Provider<PaymentService> dbProvider, Provider<EndPointAdapter> prefsProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.dbProvider = dbProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public final Object get() {
    // The four providers are queried left to right, and their results are passed in constructor
    // order.
    return new DccRepositoryImpl(contextProvider.get(), cacheProvider.get(), dbProvider.get(), prefsProvider.get());
  }

  public static StorageFactory create(Provider<Context> contextProvider,
      Provider<ApiClientFactory> cacheProvider, Provider<PaymentService> dbProvider,
      Provider<EndPointAdapter> prefsProvider) {
    return new StorageFactory(contextProvider, cacheProvider, dbProvider, prefsProvider);
  }
}
