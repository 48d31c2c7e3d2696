package com.calvotro.sdk.v3.pay;

/**
 * How the card transaction ended; declares every name of EmvTransactionData.TransactionMethod.
 */
public enum TxResult {
  ERROR,
  MSR,
  EMV_OFFLINE_APPROVED,
  EMV_OFFLINE_DECLINED,
  EMV_OFFLINE_FAILURE,
  EMV_GO_ONLINE,
  EMV_APPROVED_ONLINE,
  EMV_DECLINED_ONLINE,
  RFID_OFFLINE_APPROVED,
  RFID_OFFLINE_DECLINED,
  RFID_OFFLINE_FAILURE,
  RFID_GO_ONLINE,
  RFID_TERMINATED,
  RFID_MSR,
  MANUAL
}
