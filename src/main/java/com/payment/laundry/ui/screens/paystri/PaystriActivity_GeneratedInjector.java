/*
 * Declares one method that receives a PaystriActivity for dependency injection.
 */
package com.payment.laundry.ui.screens.paystri;

public interface PaystriActivity_GeneratedInjector {
  void injectPaystriActivity(PaystriActivity paystriActivity);
}
