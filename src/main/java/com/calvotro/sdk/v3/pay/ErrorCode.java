package com.calvotro.sdk.v3.pay;

/**
 * Terminal error of a card transaction; declares every name of EmvTransactionData.TerminalError.
 */
public enum ErrorCode {
  TERMINAL_BUSY,
  TERMINAL_UNAVAILABLE,
  TERMINAL_GENERAL
}
