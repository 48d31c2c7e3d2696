package com.calvotro.core.card;

/**
 * The message format a transaction is sent in; named as the SDK names it.
 */
public enum TxFormat {
  STANDARD,
  NEXO
}
