package com.calvotro.sdk.v3.payments;

/**
 * PENDING until a pre-authorisation is captured, CLOSED otherwise.
 */
public enum CardTransactionState {
  PENDING,
  CLOSED
}
