package com.calvotro.sdk.v3.payments;

/**
 * Kind of charge added to a payment.
 */
public enum AdditionalChargeType {
  CREDIT_SURCHARGE,
  INTERAC
}
