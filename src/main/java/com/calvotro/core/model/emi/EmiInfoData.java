package com.calvotro.core.model.emi;

/**
 * An equated monthly instalment plan taken with a payment.
 */
public class EmiInfoData {
  public String mobileNumber;
  public String indicator;
  public Long transactionAmount;
  public Long productAmount;
  public Long discountAmount;
  public Integer tenure;
  public Double interestRate;
  public Long interestAmount;
  public Long processingFee;
  public Long totalAmount;
  public Long amountPerMonth;
}
