package com.calvotro.core.card;

/**
 * Function of the card that was used.
 */
public enum CoreCardFunction {
  CREDIT,
  DEBIT
}
