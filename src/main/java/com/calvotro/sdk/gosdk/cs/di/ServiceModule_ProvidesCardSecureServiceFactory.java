/*
 * Produces the CardSecureService from two inputs, a Retrofit instance and a CSEnvironmentUtil.
 * Both are resolved on each get() and passed to the module's providesCardSecureService. The
 * Retrofit input is the type that NetworkModule_ProvidesRetrofitFactory supplies in this package.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.net.CardSecureService;
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvidesCardSecureServiceFactory implements Factory<CardSecureService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<CSEnvironmentUtil> environmentUtilProvider;

  public ServiceModule_ProvidesCardSecureServiceFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider, Provider<CSEnvironmentUtil> environmentUtilProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.environmentUtilProvider = environmentUtilProvider;
  }

  @Override
  public CardSecureService get() {
    // Retrofit is resolved before the environment util. If either provider throws, the module
    // method is never reached.
    return providesCardSecureService(module, retrofitProvider.get(), environmentUtilProvider.get());
  }

  public static ServiceModule_ProvidesCardSecureServiceFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider, Provider<CSEnvironmentUtil> environmentUtilProvider) {
    return new ServiceModule_ProvidesCardSecureServiceFactory(module, retrofitProvider, environmentUtilProvider);
  }

  public static CardSecureService providesCardSecureService(ServiceModule instance,
      Retrofit retrofit, CSEnvironmentUtil environmentUtil) {
    // A null service from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesCardSecureService(retrofit, environmentUtil));
  }
}
