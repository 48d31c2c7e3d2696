/*
 * Yields a Retrofit from DataModule.provideKotlinObjectMapperRetrofit, which is fed an
 * ObjectMapper and a Retrofit drawn from two providers on every get().
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataModule_ProvideKotlinObjectMapperRetrofitFactory implements Factory<Retrofit> {
  private final DataModule module;

  private final Provider<ObjectMapper> objectMapperProvider;

  /**
   * This input has the same Retrofit type as the result, so it must resolve to a different binding
   * from the one this factory serves; otherwise get() would recurse without end.
   */
  private final Provider<Retrofit> retrofitProvider;

  public DataModule_ProvideKotlinObjectMapperRetrofitFactory(DataModule module,
      Provider<ObjectMapper> objectMapperProvider, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.objectMapperProvider = objectMapperProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments from left to right. The ObjectMapper is therefore obtained before
    // the Retrofit, and both are ready before the module method is called.
    return provideKotlinObjectMapperRetrofit(module, objectMapperProvider.get(), retrofitProvider.get());
  }

  public static DataModule_ProvideKotlinObjectMapperRetrofitFactory create(DataModule module,
      Provider<ObjectMapper> objectMapperProvider, Provider<Retrofit> retrofitProvider) {
    return new DataModule_ProvideKotlinObjectMapperRetrofitFactory(module, objectMapperProvider, retrofitProvider);
  }

  public static Retrofit provideKotlinObjectMapperRetrofit(DataModule module,
      ObjectMapper objectMapper, Retrofit retrofit) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException rather than
    // passing null on.
    return Preconditions.checkNotNullFromProvides(module.provideKotlinObjectMapperRetrofit(objectMapper, retrofit));
  }
}
