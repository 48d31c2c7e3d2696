package com.calvotro.sdk.v3.payments;

/**
 * Account a transaction was taken from.
 */
public enum AccountType {
  DEFAULT,
  SAVINGS,
  CHECKING,
  CREDIT
}
