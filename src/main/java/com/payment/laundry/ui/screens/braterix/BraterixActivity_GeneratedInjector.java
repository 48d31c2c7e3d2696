/*
 * Declares one method that receives a BraterixActivity for dependency injection.
 */
package com.payment.laundry.ui.screens.braterix;

public interface BraterixActivity_GeneratedInjector {
  void injectBraterixActivity(BraterixActivity braterixActivity);
}
