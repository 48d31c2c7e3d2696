package com.calvotro.sdk.v3.payments;

/**
 * Whether tax is included in a purchase card's amount.
 */
public enum TaxIndicator {
  NOT_PROVIDED,
  PROVIDED,
  EXEMPT
}
