package com.calvotro.sdk.v3.payments;

/**
 * Declares every name core.card.TransactionResult has.
 */
public enum TransactionResult {
  APPROVED,
  DECLINED,
  ABORTED,
  VOICE_AUTHORISATION,
  PAYMENT_PART_ONLY,
  PARTIALLY_APPROVED,
  NONE
}
