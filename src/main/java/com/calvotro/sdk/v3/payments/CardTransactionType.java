package com.calvotro.sdk.v3.payments;

/**
 * Declares every name core.TransactionType2 has.
 */
public enum CardTransactionType {
  SALE,
  AUTH,
  PREAUTH,
  CREDIT,
  BALANCE,
  CASH_ADVANCE,
  DATA,
  PAYMENT_ADJUSTMENT,
  PAYMENT_REVERSAL
}
