package com.calvotro.sdk.v3.payment.client.model;

/**
 * How the reader lays out its keypad for a secure entry.
 */
public enum KeypadLayout {
  NORMAL,
  RANDOMIZED,
  USE_AID
}
