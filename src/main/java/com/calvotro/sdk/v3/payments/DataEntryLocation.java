package com.calvotro.sdk.v3.payments;

/**
 * Where the signature is taken.
 */
public enum DataEntryLocation {
  ON_SCREEN,
  ON_PAPER,
  NONE
}
