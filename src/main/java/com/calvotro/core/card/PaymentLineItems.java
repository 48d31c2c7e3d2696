package com.calvotro.core.card;

/**
 * The share of a payment that goes to each line item.
 */
public class PaymentLineItems {

  public static class LineItem {
    public String id;
    public Long percentage;
    public String binName;
  }
}
