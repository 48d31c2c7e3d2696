package com.calvotro.payment.data.cache;

import dagger.internal.Factory;

/**
 * This factory creates a factory for {@link MerchantCache}.
 */
public final class MerchantCache_Factory implements Factory<MerchantCache> {
  @Override
  public final MerchantCache get() {
    // Each call returns a new instance, even though the factory itself is a single instance.
    return newInstance();
  }

  public static MerchantCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MerchantCache newInstance() {
    return new MerchantCache();
  }

  private static final class InstanceHolder {
    private static final MerchantCache_Factory INSTANCE = new MerchantCache_Factory();
  }
}
