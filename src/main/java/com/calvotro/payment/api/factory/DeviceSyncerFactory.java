/*
 * Builds a new DeviceSyncer on every get() from the PaymentGateway and TaxService instances its
 * providers return, in that argument order.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.DeviceSyncer;
import com.calvotro.payment.model2.PaymentGateway;
import com.calvotro.payment.model2.TaxService;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for DeviceSyncer
public final class DeviceSyncerFactory implements Factory<DeviceSyncer> {
  private final Provider<PaymentGateway> gatewayProvider;

  private final Provider<TaxService> taxProvider;

  private DeviceSyncerFactory(Provider<PaymentGateway> gatewayProvider, Provider<TaxService> taxProvider) {
    this.gatewayProvider = gatewayProvider;
    this.taxProvider = taxProvider;
  }

  public static DeviceSyncerFactory create(
      Provider<PaymentGateway> gatewayProvider, Provider<TaxService> taxProvider) {
    return new DeviceSyncerFactory(gatewayProvider, taxProvider);
  }

  @Override
  public DeviceSyncer get() {
    // Providers are resolved per call rather than in create, so nothing is fetched until a
    // DeviceSyncer is requested.
    return new DeviceSyncer(gatewayProvider.get(), taxProvider.get());
  }
}
