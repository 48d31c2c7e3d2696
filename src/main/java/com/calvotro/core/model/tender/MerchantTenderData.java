package com.calvotro.core.model.tender;

/**
 * A tender the merchant accepts, as a payment records it.
 */
public class MerchantTenderData {
  public String id;
  public String label;
  public String labelKey;
  public String instruction;
  public Boolean enabled;
  public Boolean visible;
  public Boolean editable;
  public Boolean opensCashDrawer;
}
