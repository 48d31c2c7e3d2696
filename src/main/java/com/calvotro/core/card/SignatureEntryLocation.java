package com.calvotro.core.card;

/**
 * Where the cardholder signs.
 */
public enum SignatureEntryLocation {
  ON_SCREEN,
  ON_PAPER,
  NONE
}
