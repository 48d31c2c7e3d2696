package com.calvotro.sdk.v3.payments;

/**
 * Result of the address verification of a card transaction.
 */
public enum AVSResult {
  SUCCESS,
  ZIP_CODE_MATCH,
  ADDRESS_MATCH,
  NOT_MATCHED,
  UNAVAILABLE
}
