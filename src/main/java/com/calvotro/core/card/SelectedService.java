package com.calvotro.core.card;

/**
 * The service the cardholder chose; named as the SDK names it.
 */
public enum SelectedService {
  PAYMENT,
  REFUND,
  CASHBACK
}
