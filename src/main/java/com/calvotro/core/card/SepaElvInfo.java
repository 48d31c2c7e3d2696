package com.calvotro.core.card;

/**
 * The SEPA direct debit (ELV) details of a transaction.
 */
public class SepaElvInfo {
  public String creditorId;
  public String extAppLabel;
  public String iban;
  public String mandate;
  public String mandateId;
  public String preNotification;
  public String receiptFormat;
  public Boolean isMerchantForced;
}
