package com.calvotro.core.model.card;

/**
 * Level 2 data of a purchase card (tax, order and shipping details), as the payment engine keeps it.
 */
public class CardLevel2Data {

  /**
   * Whether tax is included in the amount; named as the SDK names it.
   */
  public enum TaxIndicator {
    NOT_PROVIDED,
    PROVIDED,
    EXEMPT
  }

  public Long taxAmount;
  public TaxIndicator taxIndicator;
  public Long vatTaxAmount;
  public Long vatTaxRate;
  public String purchaseIdentifier;
  public String pcOrderNumber;
  public Long discountAmount;
  public Long freightAmount;
  public Long dutyAmount;
  public String destinationPostalCode;
  public String destinationCountryCode;
  public String shipFromPostalCode;
  public String merchantTaxId;
  public String productDescription;
}
