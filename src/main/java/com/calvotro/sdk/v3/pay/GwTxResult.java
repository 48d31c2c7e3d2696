package com.calvotro.sdk.v3.pay;

/**
 * Gateway outcome; declares every name of EmvTransactionData.OnlineOutcome.
 */
public enum GwTxResult {
  APPROVED_ONLINE,
  DECLINED_ONLINE,
  UNABLE_TO_GO_ONLINE,
  REFERRAL_ONLINE,
  REFERRAL_OFFLINE
}
