/*
 * Registers AuthViewModel in two map multibindings keyed lazily by its class. KeyModule adds a
 * true flag under that key, and BindsModule maps the same key to the AuthViewModel seen as a
 * ViewModel.
 */
package com.payment.laundry.ui.viewModels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthViewModel_HiltModules {
  /**
   * The private constructor stops instantiation; the class only groups the two nested modules.
   */
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    public abstract ViewModel binds(AuthViewModel vm);
  }
}
