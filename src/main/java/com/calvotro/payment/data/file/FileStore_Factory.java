package com.calvotro.payment.data.file;

import dagger.internal.Factory;

import java.io.File;

import javax.inject.Provider;

/**
 * This factory creates a factory for {@link FileStore}.
 */
public final class FileStore_Factory implements Factory<FileStore> {
  private final Provider<File> storageDirectoryProvider;

  public FileStore_Factory(Provider<File> storageDirectoryProvider) {
    this.storageDirectoryProvider = storageDirectoryProvider;
  }

  @Override
  public final FileStore get() {
    // The store takes the provider itself and resolves the directory on each file call.
    return newInstance(storageDirectoryProvider);
  }

  public static FileStore_Factory create(Provider<File> storageDirectoryProvider) {
    return new FileStore_Factory(storageDirectoryProvider);
  }

  public static FileStore newInstance(Provider<File> storageDirectory) {
    return new FileStore(storageDirectory);
  }
}
