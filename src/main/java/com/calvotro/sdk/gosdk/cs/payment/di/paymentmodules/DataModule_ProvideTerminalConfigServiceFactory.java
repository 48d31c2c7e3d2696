/*
 * Produces a PaymentServiceApi by passing a Retrofit from retrofitProvider to
 * DataModule.provideTerminalConfigService. The only dependency is that provider; which Retrofit it
 * yields depends on the binding passed to the constructor.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules;

import com.calvotro.payment.data.network.api.PaymentServiceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideTerminalConfigServiceFactory implements Factory<PaymentServiceApi> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideTerminalConfigServiceFactory(DataModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PaymentServiceApi get() {
    // The Retrofit is resolved on every call, before the module method runs, so each get() builds
    // its service from whatever the provider returns at that moment.
    return provideTerminalConfigService(module, retrofitProvider.get());
  }

  public static DataModule_ProvideTerminalConfigServiceFactory create(DataModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideTerminalConfigServiceFactory(module, retrofitProvider);
  }

  public static PaymentServiceApi provideTerminalConfigService(DataModule module,
      Retrofit retrofit) {
    // Null from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideTerminalConfigService(retrofit));
  }
}
