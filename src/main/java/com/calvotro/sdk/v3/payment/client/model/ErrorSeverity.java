package com.calvotro.sdk.v3.payment.client.model;

/**
 * How serious a reported error is.
 */
public enum ErrorSeverity {
  WARNING,
  ERROR,
  FATAL
}
