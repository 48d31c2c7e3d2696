/*
 * Holds one tax rate entry of a payment in a GenericClient that wraps a JSONObject. Each getter
 * and setter hands a PaymentTaxRateField constant to that client, and the constant's extraction
 * strategy fixes the Java type the value is read as. An instance can start empty, wrap an existing
 * JSONObject, be built by JSON_CREATOR, or be rebuilt from a Parcel by CREATOR. CREATOR restores
 * the payload first and then the client's two bundles.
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
 * A tax rate and the amount it applies to, on a payment.
 */
public class PaymentTaxRate extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant pairs a stored field with the strategy used to read it. id and name are read as
   * String; rate, taxableAmount and taxAmount as Long; isVat as Boolean. A new field needs a
   * constant here as well as its own getter and setter.
   */
  enum PaymentTaxRateField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    name(BasicExtractionStrategy.instance(String.class)),
    rate(BasicExtractionStrategy.instance(Long.class)),
    taxableAmount(BasicExtractionStrategy.instance(Long.class)),
    taxAmount(BasicExtractionStrategy.instance(Long.class)),
    isVat(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy strategy;

    PaymentTaxRateField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * The initializer runs before either constructor body, so the JSON constructor and CREATOR can
   * use the client at once. Being final, every later set call updates this one client instead of
   * replacing it.
   */
  private final GenericClient<PaymentTaxRate> client = new GenericClient<PaymentTaxRate>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public PaymentTaxRate() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public PaymentTaxRate(JSONObject payload) {
    this();
    // Passes payload to the client without any check, so a null payload reaches setJsonObject
    // unchanged.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getId() {
    return client.cacheGet(PaymentTaxRateField.id);
  }

  public final PaymentTaxRate setId(String value) {
    return client.setOther(value, PaymentTaxRateField.id);
  }

  public final String getName() {
    return client.cacheGet(PaymentTaxRateField.name);
  }

  public final PaymentTaxRate setName(String value) {
    return client.setOther(value, PaymentTaxRateField.name);
  }

  /**
   * The rate comes back exactly as the client gives it, as a Long; no scaling or unit conversion
   * happens here.
   */
  public final Long getRate() {
    return client.cacheGet(PaymentTaxRateField.rate);
  }

  public final PaymentTaxRate setRate(Long value) {
    return client.setOther(value, PaymentTaxRateField.rate);
  }

  public final Long getTaxableAmount() {
    return client.cacheGet(PaymentTaxRateField.taxableAmount);
  }

  public final PaymentTaxRate setTaxableAmount(Long value) {
    return client.setOther(value, PaymentTaxRateField.taxableAmount);
  }

  public final Long getTaxAmount() {
    return client.cacheGet(PaymentTaxRateField.taxAmount);
  }

  public final PaymentTaxRate setTaxAmount(Long value) {
    return client.setOther(value, PaymentTaxRateField.taxAmount);
  }

  /**
   * Declared as a boxed Boolean, so no false default is supplied at this level.
   */
  public final Boolean getIsVat() {
    return client.cacheGet(PaymentTaxRateField.isVat);
  }

  public final PaymentTaxRate setIsVat(Boolean value) {
    return client.setOther(value, PaymentTaxRateField.isVat);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<PaymentTaxRate> CREATOR = new Parcelable.Creator<PaymentTaxRate>() {
    @Override
    public PaymentTaxRate createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      PaymentTaxRate temp = new PaymentTaxRate(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the class loader of the anonymous Creator so that Parcelable
      // values inside it can be resolved. The change log that follows is read with no loader
      // given.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public PaymentTaxRate[] newArray(int size) {
      // Part of the Parcelable.Creator contract; it returns an array of the requested size whose
      // slots are all null.
      return new PaymentTaxRate[size];
    }
  };

  /**
   * Builds this type from a JSONObject for generic code. A record-list strategy takes such a
   * creator, as Refund's taxableAmountRates field shows with another type.
   */
  public static final JSONifiable.Creator<PaymentTaxRate> JSON_CREATOR = new JSONifiable.Creator<PaymentTaxRate>() {
    @Override
    public PaymentTaxRate create(JSONObject in) {
      return new PaymentTaxRate(in);
    }

    @Override
    public Class<PaymentTaxRate> getCreatedClass() {
      // Returns the class literal, which generic callers can use where the type parameter is
      // erased.
      return PaymentTaxRate.class;
    }
  };
}
