/*
 * Hands out the BluetoothDeviceState returned by
 * ConfigProfileModule.provideBluetoothConfigProfile, using only the module instance stored at
 * construction. Every get() calls the module method again.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules;

import com.calvotro.bluetooth.device.BluetoothDeviceState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigProfileModule_ProvideBluetoothConfigProfileFactory implements Factory<BluetoothDeviceState> {
  private final ConfigProfileModule module;

  public ConfigProfileModule_ProvideBluetoothConfigProfileFactory(ConfigProfileModule module) {
    this.module = module;
  }

  @Override
  public BluetoothDeviceState get() {
    return provideBluetoothConfigProfile(module);
  }

  public static ConfigProfileModule_ProvideBluetoothConfigProfileFactory create(
      ConfigProfileModule module) {
    return new ConfigProfileModule_ProvideBluetoothConfigProfileFactory(module);
  }

  public static BluetoothDeviceState provideBluetoothConfigProfile(ConfigProfileModule module) {
    // A null result from the module becomes a NullPointerException, so dependents never receive
    // null.
    return Preconditions.checkNotNullFromProvides(module.provideBluetoothConfigProfile());
  }
}
