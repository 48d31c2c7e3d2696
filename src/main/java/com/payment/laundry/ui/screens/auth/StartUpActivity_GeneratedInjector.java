/*
 * Declares one method that receives a StartUpActivity for dependency injection.
 */
package com.payment.laundry.ui.screens.auth;

public interface StartUpActivity_GeneratedInjector {
  void injectStartUpActivity(StartUpActivity startUpActivity);
}
