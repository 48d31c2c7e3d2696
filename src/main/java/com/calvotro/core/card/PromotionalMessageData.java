package com.calvotro.core.card;

/**
 * A promotional message and where it is shown.
 */
public class PromotionalMessageData {
  public String message;
  public Boolean showOnMerchantReceipt;
  public Boolean showOnCustomerReceipt;
  public Boolean showOnDisplay;
}
