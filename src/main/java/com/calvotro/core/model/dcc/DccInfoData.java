package com.calvotro.core.model.dcc;

/**
 * Dynamic currency conversion of a payment: the rate offered, the amounts in both currencies and
 * whether the cardholder took it.
 */
public class DccInfoData {
  public Boolean dccEligible;
  public Boolean dccApplied;
  public Double exchangeRate;
  public String marginRatePercentage;
  public Long foreignAmount;
  public String foreignCurrencyCode;
  public Long baseAmount;
  public String baseCurrencyCode;
  public String exchangeRateSourceName;
  public String exchangeRateSourceTimeStamp;
  public Long inquiryRateId;
  public Long exchangeRateId;
  public String rateRequestId;
}
