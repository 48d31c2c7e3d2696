package com.payment.laundry.ui.viewModels;

import dagger.internal.IdentifierNameString;

/**
 * The name under which the @LazyClassKey(AuthViewModel.class) entry is kept, so the class is
 * loaded only when the map is looked up.
 */
@IdentifierNameString
public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.payment.laundry.ui.viewModels.AuthViewModel";
}
