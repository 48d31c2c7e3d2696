package com.calvotro.sdk.v3.payment.client.model;

/**
 * Security state of the reader's secure board.
 */
public enum DeviceState {
  UNKNOWN,
  UNINITIALIZED,
  ARMED,
  SENSORS_ENABLED_AND_LOCKED,
  TAMPER_DETECTED,
  ROLLBACK_DETECTED
}
