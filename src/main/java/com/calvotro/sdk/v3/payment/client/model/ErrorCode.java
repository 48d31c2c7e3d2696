package com.calvotro.sdk.v3.payment.client.model;

/**
 * The cause a {@link TransactionError} reports.
 */
public enum ErrorCode {
  ERROR_GENERAL,
  ERROR_SECURE_BOARD_CONN_FAILED
}
