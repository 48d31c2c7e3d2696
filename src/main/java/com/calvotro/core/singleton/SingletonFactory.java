/*
 * Stateless Dagger factory whose every get() constructs a new CommandTransport.
 */
package com.calvotro.core.singleton;

import dagger.internal.Factory;

public final class SingletonFactory implements Factory {
  /**
   * Holder class that defers creating the one factory until getInstance first runs. JVM class
   * initialization ensures that only one instance is created, even when the first calls run
   * concurrently.
   */
  static final class InstanceHolder {
    private static final SingletonFactory INSTANCE = new SingletonFactory();
  }

  public static SingletonFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public Object get() {
    return new CommandTransport();
  }
}
