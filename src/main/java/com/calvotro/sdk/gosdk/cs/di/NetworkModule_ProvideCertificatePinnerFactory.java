/*
 * Supplies a CertificatePinner from NetworkModule.provideCertificatePinner, which receives a host
 * String and a CSPreferenceUtil resolved on each get(). Its type matches the
 * certificatePinnerProvider of NetworkModule_ProvideOkHttpClientFactory, so changes in how the
 * pinner is built affect that client.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.CertificatePinner;

public final class NetworkModule_ProvideCertificatePinnerFactory implements Factory<CertificatePinner> {
  private final NetworkModule module;

  /**
   * Because this is a plain String provider, it has to be wired to the intended host value.
   */
  private final Provider<String> apigeeHostProvider;

  private final Provider<CSPreferenceUtil> preferenceUtilProvider;

  public NetworkModule_ProvideCertificatePinnerFactory(NetworkModule module,
      Provider<String> apigeeHostProvider, Provider<CSPreferenceUtil> preferenceUtilProvider) {
    this.module = module;
    this.apigeeHostProvider = apigeeHostProvider;
    this.preferenceUtilProvider = preferenceUtilProvider;
  }

  @Override
  public CertificatePinner get() {
    // The host is resolved before the preference utility, and both are resolved again on every
    // call.
    return provideCertificatePinner(module, apigeeHostProvider.get(), preferenceUtilProvider.get());
  }

  public static NetworkModule_ProvideCertificatePinnerFactory create(NetworkModule module,
      Provider<String> apigeeHostProvider, Provider<CSPreferenceUtil> preferenceUtilProvider) {
    return new NetworkModule_ProvideCertificatePinnerFactory(module, apigeeHostProvider, preferenceUtilProvider);
  }

  public static CertificatePinner provideCertificatePinner(NetworkModule instance,
      String apigeeHost, CSPreferenceUtil preferenceUtil) {
    // A null pinner from the module throws NullPointerException instead of reaching the client
    // builder.
    return Preconditions.checkNotNullFromProvides(instance.provideCertificatePinner(apigeeHost, preferenceUtil));
  }
}
