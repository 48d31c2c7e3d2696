package com.calvotro.core;

/**
 * Kind of card transaction. A PREAUTH leaves its card transaction pending until it is captured.
 */
public enum TransactionType2 {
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
