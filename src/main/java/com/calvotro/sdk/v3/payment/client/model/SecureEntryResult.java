package com.calvotro.sdk.v3.payment.client.model;

/**
 * How a secure entry on the board ended.
 */
public enum SecureEntryResult {
  SUCCESSFUL,
  CANCELED
}
