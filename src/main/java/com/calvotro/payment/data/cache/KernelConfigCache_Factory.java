package com.calvotro.payment.data.cache;

import dagger.internal.Factory;

/**
 * This factory creates a factory for {@link KernelConfigCache}.
 */
public final class KernelConfigCache_Factory implements Factory<KernelConfigCache> {
  @Override
  public final KernelConfigCache get() {
    // Each call returns a new instance, even though the factory itself is a single instance.
    return newInstance();
  }

  public static KernelConfigCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static KernelConfigCache newInstance() {
    return new KernelConfigCache();
  }

  private static final class InstanceHolder {
    private static final KernelConfigCache_Factory INSTANCE = new KernelConfigCache_Factory();
  }
}
