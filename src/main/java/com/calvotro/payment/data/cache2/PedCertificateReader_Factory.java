package com.calvotro.payment.data.cache2;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link PedCertificateReader}.
 */
public final class PedCertificateReader_Factory implements Factory<PedCertificateReader> {
  private final Provider<Context> contextProvider;

  public PedCertificateReader_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final PedCertificateReader get() {
    // Resolves the context provider on every call and returns a new reader each time.
    return newInstance(contextProvider.get());
  }

  public static PedCertificateReader_Factory create(Provider<Context> contextProvider) {
    return new PedCertificateReader_Factory(contextProvider);
  }

  public static PedCertificateReader newInstance(Context context) {
    return new PedCertificateReader(context);
  }
}
