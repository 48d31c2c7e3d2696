/*
 * Dagger factory that builds a new SecureBoardSession on each get() from a CloverBleManager, a
 * BluetoothDeviceState and a Context. create only stores the three providers and calls none of
 * them.
 */
package com.calvotro.bluetooth.device.connection;

import android.content.Context;

import com.calvotro.bluetooth.device.BluetoothDeviceState;
import com.calvotro.bluetooth.device.internal.CloverBleManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothDeviceFactory implements Factory {
  private final Provider<CloverBleManager> internalDeviceProvider;
  private final Provider<BluetoothDeviceState> deviceProvider;
  private final Provider<Context> contextProvider;

  private BluetoothDeviceFactory(
      final Provider<CloverBleManager> internalDeviceProvider,
      final Provider<BluetoothDeviceState> deviceProvider,
      final Provider<Context> contextProvider
  ) {
    this.internalDeviceProvider = internalDeviceProvider;
    this.deviceProvider = deviceProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call asks every provider anew. Whether sessions share a manager or a state therefore
   * depends on how those providers are scoped.
   */
  @Override
  public Object get() {
    return new SecureBoardSession(
        this.internalDeviceProvider.get(),
        this.deviceProvider.get(),
        this.contextProvider.get());
  }

  public static BluetoothDeviceFactory create(
      Provider<CloverBleManager> internalDeviceProvider,
      Provider<BluetoothDeviceState> deviceProvider,
      Provider<Context> contextProvider) {
    return new BluetoothDeviceFactory(
        internalDeviceProvider, deviceProvider, contextProvider);
  }
}
