package com.calvotro.core.card;

/**
 * Where a message raised while processing a card goes.
 */
public enum DisplayDestination {
  DISPLAY,
  MERCHANT_RECEIPT,
  CUSTOMER_RECEIPT
}
