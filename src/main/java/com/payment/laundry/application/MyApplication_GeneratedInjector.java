/*
 * Declares one injection method through which the application object receives its dependencies.
 */
package com.payment.laundry.application;

public interface MyApplication_GeneratedInjector {
  void injectMyApplication(MyApplication myApplication);
}
