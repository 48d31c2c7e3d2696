package com.calvotro.sdk.v3.payment.client.model;

/**
 * Why the card's BIN information is reported.
 */
public enum BinInfoType {
  WHITELISTED_BIN,
  EBT_CARD
}
