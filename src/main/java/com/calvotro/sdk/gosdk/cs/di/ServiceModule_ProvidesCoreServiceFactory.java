/*
 * Supplies CoreService from a Retrofit instance alone. get() resolves the Retrofit provider and
 * hands it to the module's providesCoreService. Unlike the card-secure service factory, it takes
 * no environment helper.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.net.CoreService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvidesCoreServiceFactory implements Factory<CoreService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvidesCoreServiceFactory(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CoreService get() {
    return providesCoreService(module, retrofitProvider.get());
  }

  public static ServiceModule_ProvidesCoreServiceFactory create(ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvidesCoreServiceFactory(module, retrofitProvider);
  }

  public static CoreService providesCoreService(ServiceModule instance, Retrofit retrofit) {
    // Guards against a null from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesCoreService(retrofit));
  }
}
