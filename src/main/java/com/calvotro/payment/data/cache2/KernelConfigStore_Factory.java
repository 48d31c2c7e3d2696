/*
 * Supplies KernelConfigStore objects to Dagger: the factory keeps providers for a FileStore and a
 * Jackson ObjectMapper, and each get builds a store from what they return at that moment.
 */
package com.calvotro.payment.data.cache2;

import com.calvotro.payment.data.file.FileStore;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link KernelConfigStore}.
 */
public final class KernelConfigStore_Factory implements Factory<KernelConfigStore> {
  private final Provider<FileStore> fileStoreProvider;

  /**
   * Both providers stay unresolved until get, and the binding of each decides whether they return
   * a shared object or a new one.
   */
  private final Provider<ObjectMapper> objectMapperProvider;

  public KernelConfigStore_Factory(Provider<FileStore> fileStoreProvider, Provider<ObjectMapper> objectMapperProvider) {
    this.fileStoreProvider = fileStoreProvider;
    this.objectMapperProvider = objectMapperProvider;
  }

  @Override
  public final KernelConfigStore get() {
    // Resolves both providers on every call and returns a new store each time.
    return newInstance(fileStoreProvider.get(), objectMapperProvider.get());
  }

  /**
   * create always builds a new factory, unlike factories with no dependencies, which hand out one
   * shared instance.
   */
  public static KernelConfigStore_Factory create(Provider<FileStore> fileStoreProvider, Provider<ObjectMapper> objectMapperProvider) {
    return new KernelConfigStore_Factory(fileStoreProvider, objectMapperProvider);
  }

  /**
   * Builds a store from values the caller already holds, with no provider involved, and passes
   * them through unchecked.
   */
  public static KernelConfigStore newInstance(FileStore fileStore, ObjectMapper objectMapper) {
    return new KernelConfigStore(fileStore, objectMapper);
  }
}
