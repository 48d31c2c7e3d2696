package com.calvotro.payment.engine;

import dagger.internal.Factory;

/**
 * This factory creates a factory for {@link EventBus}.
 */
public final class EventBus_Factory implements Factory<EventBus> {
  @Override
  public final EventBus get() {
    // Each call returns a new instance, even though the factory itself is a single instance.
    return newInstance();
  }

  public static EventBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EventBus newInstance() {
    return new EventBus();
  }

  private static final class InstanceHolder {
    private static final EventBus_Factory INSTANCE = new EventBus_Factory();
  }
}
