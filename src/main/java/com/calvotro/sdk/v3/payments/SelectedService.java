package com.calvotro.sdk.v3.payments;

/**
 * Service the cardholder chose on the terminal.
 */
public enum SelectedService {
  PAYMENT,
  REFUND,
  CASHBACK
}
