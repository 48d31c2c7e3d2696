/*
 * Dagger factory that produces a new KeyInjector on each get() from whatever CommandTransport the
 * provider supplies then. The provider is not called before get().
 */
package com.calvotro.cardflow;

import com.calvotro.core.singleton.CommandTransport;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoreFactory implements Factory {
  private final Provider<CommandTransport> provider;

  private CoreFactory(Provider<CommandTransport> provider) {
    this.provider = provider;
  }

  @Override
  public Object get() {
    return new KeyInjector(provider.get());
  }

  public static CoreFactory create(Provider<CommandTransport> provider) {
    return new CoreFactory(provider);
  }
}
