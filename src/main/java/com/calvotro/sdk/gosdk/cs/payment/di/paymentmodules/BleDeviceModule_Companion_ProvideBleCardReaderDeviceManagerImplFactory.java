/*
 * Supplies a SecureBoardSession by taking one from implProvider and passing it through
 * BleDeviceModule.Companion.provideBleCardReaderDeviceManagerImpl. Each get() asks the provider
 * again and calls the companion method again, so this class holds no instance of its own.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules;

import com.calvotro.bluetooth.device.connection.SecureBoardSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BleDeviceModule_Companion_ProvideBleCardReaderDeviceManagerImplFactory implements Factory<SecureBoardSession> {
  private final Provider<SecureBoardSession> implProvider;

  public BleDeviceModule_Companion_ProvideBleCardReaderDeviceManagerImplFactory(
      Provider<SecureBoardSession> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public SecureBoardSession get() {
    // The provider is resolved before the companion method runs. Because input and output share
    // the SecureBoardSession type, implProvider must not lead back to this factory, or get() would
    // call itself without end.
    return provideBleCardReaderDeviceManagerImpl(implProvider.get());
  }

  public static BleDeviceModule_Companion_ProvideBleCardReaderDeviceManagerImplFactory create(
      Provider<SecureBoardSession> implProvider) {
    return new BleDeviceModule_Companion_ProvideBleCardReaderDeviceManagerImplFactory(implProvider);
  }

  public static SecureBoardSession provideBleCardReaderDeviceManagerImpl(
      SecureBoardSession impl) {
    // If the companion method returns null, checkNotNullFromProvides throws NullPointerException
    // here instead of handing null to dependents.
    return Preconditions.checkNotNullFromProvides(BleDeviceModule.Companion.provideBleCardReaderDeviceManagerImpl(impl));
  }
}
