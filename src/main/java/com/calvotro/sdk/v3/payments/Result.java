package com.calvotro.sdk.v3.payments;

/**
 * Outcome of a payment: an authorisation still to be captured, or a completed sale.
 */
public enum Result {
  SUCCESS,
  AUTH
}
