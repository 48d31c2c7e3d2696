package com.calvotro.sdk.v3.payments;

/**
 * Message format the transaction was sent in.
 */
public enum TxFormat {
  STANDARD,
  NEXO
}
