/*
 * Produces a new ReceiptRequester on each get() from sync, lifecycle, time, params and gateway
 * instances fetched from five stored providers. No provider is called at creation, and nothing is
 * cached between calls.
 */
package com.calvotro.payment.api.factory;

import com.calvotro.payment.factory.ReceiptRequester;
import com.calvotro.payment.api.PaymentSync;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.PaymentGateway;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory for ReceiptRequester
public final class PaymentCoordinatorFactory implements Factory<ReceiptRequester> {
  private final Provider<PaymentSync> syncProvider;

  private final Provider<SessionLifecycle> lifecycleProvider;

  private final Provider<SecureTimeApi> timeProvider;

  private final Provider<ParamResolver> paramsProvider;

  private final Provider<PaymentGateway> gatewayProvider;

  private PaymentCoordinatorFactory(
      Provider<PaymentSync> syncProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<PaymentGateway> gatewayProvider) {
    this.syncProvider = syncProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.timeProvider = timeProvider;
    this.paramsProvider = paramsProvider;
    this.gatewayProvider = gatewayProvider;
  }

  /**
   * Parameter order matches the ReceiptRequester constructor. Every provider type is distinct, so
   * a misordered argument fails to compile.
   */
  public static PaymentCoordinatorFactory create(
      Provider<PaymentSync> syncProvider,
      Provider<SessionLifecycle> lifecycleProvider,
      Provider<SecureTimeApi> timeProvider,
      Provider<ParamResolver> paramsProvider,
      Provider<PaymentGateway> gatewayProvider) {
    return new PaymentCoordinatorFactory(
        syncProvider, lifecycleProvider, timeProvider, paramsProvider, gatewayProvider);
  }

  @Override
  public ReceiptRequester get() {
    // Providers are queried left to right on every call. If one throws, the remaining ones are
    // skipped and no ReceiptRequester is returned.
    return new ReceiptRequester(
        syncProvider.get(),
        lifecycleProvider.get(),
        timeProvider.get(),
        paramsProvider.get(),
        gatewayProvider.get());
  }
}
