/*
 * Declares one method that receives a HomeActivity for dependency injection.
 */
package com.payment.laundry.ui.screens.home_screen;

public interface HomeActivity_GeneratedInjector {
  void injectHomeActivity(HomeActivity homeActivity);
}
