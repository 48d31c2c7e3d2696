/*
 * Gives Dagger MerchantPropertiesStore objects: get takes a FileStore and an ObjectMapper from the
 * two providers held here and hands them to the store's constructor, while newInstance does the
 * same with values the caller already has.
 */
package com.calvotro.payment.data.cache2;

import com.calvotro.payment.data.file.FileStore;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link MerchantPropertiesStore}.
 */
public final class MerchantPropertiesStore_Factory implements Factory<MerchantPropertiesStore> {
  private final Provider<FileStore> fileStoreProvider;

  /**
   * Nothing is resolved when the factory is built, so a provider that cannot yet produce its value
   * only fails once get is called.
   */
  private final Provider<ObjectMapper> objectMapperProvider;

  public MerchantPropertiesStore_Factory(Provider<FileStore> fileStoreProvider, Provider<ObjectMapper> objectMapperProvider) {
    this.fileStoreProvider = fileStoreProvider;
    this.objectMapperProvider = objectMapperProvider;
  }

  @Override
  public final MerchantPropertiesStore get() {
    // Resolves both providers on every call and returns a new store each time.
    return newInstance(fileStoreProvider.get(), objectMapperProvider.get());
  }

  /**
   * Each call makes a new factory around the given providers; no factory is shared between calls.
   */
  public static MerchantPropertiesStore_Factory create(Provider<FileStore> fileStoreProvider, Provider<ObjectMapper> objectMapperProvider) {
    return new MerchantPropertiesStore_Factory(fileStoreProvider, objectMapperProvider);
  }

  public static MerchantPropertiesStore newInstance(FileStore fileStore, ObjectMapper objectMapper) {
    return new MerchantPropertiesStore(fileStore, objectMapper);
  }
}
