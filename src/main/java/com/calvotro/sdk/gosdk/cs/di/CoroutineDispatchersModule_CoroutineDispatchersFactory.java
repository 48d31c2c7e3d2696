/*
 * Supplies CSCoroutineDispatchers by delegating to
 * CoroutineDispatchersModule.coroutineDispatchers(). The factory has no dependencies beyond the
 * module instance and stores no result, so every get() call runs the module method again.
 */
package com.calvotro.sdk.gosdk.cs.di;

import com.calvotro.sdk.gosdk.cs.util.CSCoroutineDispatchers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoroutineDispatchersModule_CoroutineDispatchersFactory implements Factory<CSCoroutineDispatchers> {
  /**
   * Module whose coroutineDispatchers() does the actual construction; it is fixed once in the
   * constructor.
   */
  private final CoroutineDispatchersModule module;

  public CoroutineDispatchersModule_CoroutineDispatchersFactory(
      CoroutineDispatchersModule module) {
    this.module = module;
  }

  @Override
  public CSCoroutineDispatchers get() {
    return coroutineDispatchers(module);
  }

  public static CoroutineDispatchersModule_CoroutineDispatchersFactory create(
      CoroutineDispatchersModule module) {
    return new CoroutineDispatchersModule_CoroutineDispatchersFactory(module);
  }

  public static CSCoroutineDispatchers coroutineDispatchers(CoroutineDispatchersModule instance) {
    // A null from the module method throws NullPointerException here, so callers never receive
    // null.
    return Preconditions.checkNotNullFromProvides(instance.coroutineDispatchers());
  }
}
