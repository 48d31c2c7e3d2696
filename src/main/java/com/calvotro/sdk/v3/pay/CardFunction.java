package com.calvotro.sdk.v3.pay;

/**
 * Function of the card used; declares every name core.card.CoreCardFunction has.
 */
public enum CardFunction {
  CREDIT,
  DEBIT
}
