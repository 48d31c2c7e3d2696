/*
 * Holds dynamic currency conversion values in a JSON object behind typed getters and setters. Each
 * getter passes a DCCInfoField constant to the instance's GenericClient through cacheGet. Each
 * setter passes its value with the same constant to setOther. Each constant carries a
 * BasicExtractionStrategy that fixes the Java type of its value. CREATOR restores the payload from
 * a parcel, and JSON_CREATOR builds it from JSON; Payment's dccInfo field uses JSON_CREATOR.
 */
package com.calvotro.sdk.v3.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.BasicExtractionStrategy;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

/**
 * Dynamic currency conversion offered on, or applied to, a payment.
 */
public class DCCInfo extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant names one field and carries the strategy for its declared type, and the matching
   * getter's return type has to agree with it: exchangeRate is read as Double, and foreignAmount
   * and baseAmount as Long.
   */
  enum DCCInfoField implements ExtractionStrategyEnum {
    dccApplied(BasicExtractionStrategy.instance(Boolean.class)),
    dccEligible(BasicExtractionStrategy.instance(Boolean.class)),
    exchangeRate(BasicExtractionStrategy.instance(Double.class)),
    /**
     * Typed as String although exchangeRate is a Double, so a caller must parse it before using it
     * in arithmetic.
     */
    marginRatePercentage(BasicExtractionStrategy.instance(String.class)),
    foreignAmount(BasicExtractionStrategy.instance(Long.class)),
    foreignCurrencyCode(BasicExtractionStrategy.instance(String.class)),
    baseAmount(BasicExtractionStrategy.instance(Long.class)),
    baseCurrencyCode(BasicExtractionStrategy.instance(String.class)),
    exchangeRateSourceName(BasicExtractionStrategy.instance(String.class)),
    /**
     * The source timestamp is also kept as a String; nothing in this class parses it.
     */
    exchangeRateSourceTimeStamp(BasicExtractionStrategy.instance(String.class)),
    /**
     * inquiryRateId and exchangeRateId are Long while rateRequestId is String, so the three
     * identifiers are not interchangeable in code.
     */
    inquiryRateId(BasicExtractionStrategy.instance(Long.class)),
    exchangeRateId(BasicExtractionStrategy.instance(Long.class)),
    rateRequestId(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    DCCInfoField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * There is one client per instance, created by the field initializer so it exists before the
   * payload constructor calls setJsonObject.
   */
  private final GenericClient<DCCInfo> client = new GenericClient<DCCInfo>(this);

  /**
   * Overrides the superclass hook so GenericParcelable can reach this instance's client.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public DCCInfo() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public DCCInfo(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  /**
   * Returns the Boolean wrapper, so unboxing a null result straight into a boolean throws
   * NullPointerException; Boolean.TRUE.equals avoids that.
   */
  public final Boolean getDccApplied() {
    return client.cacheGet(DCCInfoField.dccApplied);
  }

  /**
   * Every setter in this class writes through setOther and returns the client's result typed as
   * DCCInfo, which lets setter calls be chained.
   */
  public final DCCInfo setDccApplied(Boolean value) {
    return client.setOther(value, DCCInfoField.dccApplied);
  }

  public final Boolean getDccEligible() {
    return client.cacheGet(DCCInfoField.dccEligible);
  }

  public final DCCInfo setDccEligible(Boolean value) {
    return client.setOther(value, DCCInfoField.dccEligible);
  }

  public final Double getExchangeRate() {
    return client.cacheGet(DCCInfoField.exchangeRate);
  }

  public final DCCInfo setExchangeRate(Double value) {
    return client.setOther(value, DCCInfoField.exchangeRate);
  }

  public final String getMarginRatePercentage() {
    return client.cacheGet(DCCInfoField.marginRatePercentage);
  }

  public final DCCInfo setMarginRatePercentage(String value) {
    return client.setOther(value, DCCInfoField.marginRatePercentage);
  }

  public final Long getForeignAmount() {
    return client.cacheGet(DCCInfoField.foreignAmount);
  }

  public final DCCInfo setForeignAmount(Long value) {
    return client.setOther(value, DCCInfoField.foreignAmount);
  }

  public final String getForeignCurrencyCode() {
    return client.cacheGet(DCCInfoField.foreignCurrencyCode);
  }

  public final DCCInfo setForeignCurrencyCode(String value) {
    return client.setOther(value, DCCInfoField.foreignCurrencyCode);
  }

  public final Long getBaseAmount() {
    return client.cacheGet(DCCInfoField.baseAmount);
  }

  public final DCCInfo setBaseAmount(Long value) {
    return client.setOther(value, DCCInfoField.baseAmount);
  }

  public final String getBaseCurrencyCode() {
    return client.cacheGet(DCCInfoField.baseCurrencyCode);
  }

  public final DCCInfo setBaseCurrencyCode(String value) {
    return client.setOther(value, DCCInfoField.baseCurrencyCode);
  }

  public final String getExchangeRateSourceName() {
    return client.cacheGet(DCCInfoField.exchangeRateSourceName);
  }

  public final DCCInfo setExchangeRateSourceName(String value) {
    return client.setOther(value, DCCInfoField.exchangeRateSourceName);
  }

  public final String getExchangeRateSourceTimeStamp() {
    return client.cacheGet(DCCInfoField.exchangeRateSourceTimeStamp);
  }

  public final DCCInfo setExchangeRateSourceTimeStamp(String value) {
    return client.setOther(value, DCCInfoField.exchangeRateSourceTimeStamp);
  }

  public final Long getInquiryRateId() {
    return client.cacheGet(DCCInfoField.inquiryRateId);
  }

  public final DCCInfo setInquiryRateId(Long value) {
    return client.setOther(value, DCCInfoField.inquiryRateId);
  }

  public final Long getExchangeRateId() {
    return client.cacheGet(DCCInfoField.exchangeRateId);
  }

  public final DCCInfo setExchangeRateId(Long value) {
    return client.setOther(value, DCCInfoField.exchangeRateId);
  }

  public final String getRateRequestId() {
    return client.cacheGet(DCCInfoField.rateRequestId);
  }

  public final DCCInfo setRateRequestId(String value) {
    return client.setOther(value, DCCInfoField.rateRequestId);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<DCCInfo> CREATOR = new Parcelable.Creator<DCCInfo>() {
    @Override
    public DCCInfo createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      DCCInfo temp = new DCCInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator, getClass() is the creator's class, so the bundle is read
      // with the class loader that loaded this SDK code.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      // Unlike the bundle above, the change log is read without a class loader.
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public DCCInfo[] newArray(int size) {
      // Required by Parcelable.Creator so the framework can allocate arrays of this type; the
      // returned array holds only nulls.
      return new DCCInfo[size];
    }
  };

  /**
   * Payment's dccInfo field hands this creator to RecordExtractionStrategy, so a nested JSON
   * object can be built as a DCCInfo through create.
   */
  public static final JSONifiable.Creator<DCCInfo> JSON_CREATOR = new JSONifiable.Creator<DCCInfo>() {
    @Override
    public DCCInfo create(JSONObject in) {
      return new DCCInfo(in);
    }

    @Override
    public Class<DCCInfo> getCreatedClass() {
      return DCCInfo.class;
    }
  };
}
