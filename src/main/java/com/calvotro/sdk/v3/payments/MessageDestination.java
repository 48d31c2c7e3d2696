package com.calvotro.sdk.v3.payments;

/**
 * Where a display-and-print message goes.
 */
public enum MessageDestination {
  DISPLAY,
  MERCHANT_RECEIPT,
  CUSTOMER_RECEIPT
}
