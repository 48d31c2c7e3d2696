/*
 * Declares one method that receives a MyFirebaseMessagingService so its dependencies can be
 * injected.
 */
package com.payment.laundry.services;

public interface MyFirebaseMessagingService_GeneratedInjector {
  void injectMyFirebaseMessagingService(MyFirebaseMessagingService myFirebaseMessagingService);
}
