package com.calvotro.sdk.v3.payment.client.model;

/**
 * Whether the reader has been provisioned with its signing keys.
 */
public enum SigningState {
  NOT_PROVISIONED,
  PROVISIONED
}
