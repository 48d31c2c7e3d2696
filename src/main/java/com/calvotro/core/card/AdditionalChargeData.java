package com.calvotro.core.card;

/**
 * A charge added to a payment; the type is the name of an AdditionalChargeType.
 */
public class AdditionalChargeData {
  private final String id;
  private final String type;
  private final Long amount;
  private final Long rate;

  public AdditionalChargeData(String id, String type, Long amount, Long rate) {
    this.id = id;
    this.type = type;
    this.amount = amount;
    this.rate = rate;
  }

  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public Long getAmount() {
    return amount;
  }

  public Long getRate() {
    return rate;
  }
}
