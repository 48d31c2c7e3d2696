package com.calvotro.sdk.v3.payments;

/**
 * Cardholder verification the card transaction used.
 */
public enum CvmResult {
  NO_CVM_REQUIRED,
  SIGNATURE,
  PIN,
  ONLINE_PIN,
  SIGNATURE_AND_PIN,
  CVM_FAILED,
  DEVICE
}
