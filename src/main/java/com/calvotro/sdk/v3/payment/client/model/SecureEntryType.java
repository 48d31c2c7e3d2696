package com.calvotro.sdk.v3.payment.client.model;

/**
 * What a secure entry on the reader collects.
 */
public enum SecureEntryType {
  PIN,
  CARD_NUMBER,
  CCV,
  DATE
}
