/*
 * Holds one tax rate entry as a JSON-backed record: an id, a name, a rate, the taxable amount, the
 * tax amount and a VAT flag. It can be built empty, from a JSONObject through the constructor or
 * JSON_CREATOR, or from an Android Parcel through CREATOR. All state lives in one GenericClient.
 * Getters pass a TaxableAmountRateField constant to cacheGet, and setters pass the value and the
 * constant to setOther, so the enum constant is what ties each accessor to its stored value.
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
 * A tax rate and the amount it applies to, on a refund.
 */
public class TaxableAmountRate extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant carries the ExtractionStrategy for the Java type its getter returns. rate,
   * taxableAmount and taxAmount use Long, isVat uses Boolean, and id and name use String. Adding a
   * field takes a constant here plus a getter and a setter that pass it to the client.
   */
  enum TaxableAmountRateField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    name(BasicExtractionStrategy.instance(String.class)),
    rate(BasicExtractionStrategy.instance(Long.class)),
    taxableAmount(BasicExtractionStrategy.instance(Long.class)),
    taxAmount(BasicExtractionStrategy.instance(Long.class)),
    isVat(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy strategy;

    TaxableAmountRateField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * This is the only state field, created with a reference back to this object. Every accessor,
   * the JSON constructor and CREATOR read and write through it.
   */
  private final GenericClient<TaxableAmountRate> client = new GenericClient<TaxableAmountRate>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public TaxableAmountRate() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public TaxableAmountRate(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getId() {
    return client.cacheGet(TaxableAmountRateField.id);
  }

  public final TaxableAmountRate setId(String value) {
    return client.setOther(value, TaxableAmountRateField.id);
  }

  public final String getName() {
    return client.cacheGet(TaxableAmountRateField.name);
  }

  public final TaxableAmountRate setName(String value) {
    return client.setOther(value, TaxableAmountRateField.name);
  }

  public final Long getRate() {
    return client.cacheGet(TaxableAmountRateField.rate);
  }

  public final TaxableAmountRate setRate(Long value) {
    return client.setOther(value, TaxableAmountRateField.rate);
  }

  public final Long getTaxableAmount() {
    return client.cacheGet(TaxableAmountRateField.taxableAmount);
  }

  public final TaxableAmountRate setTaxableAmount(Long value) {
    return client.setOther(value, TaxableAmountRateField.taxableAmount);
  }

  public final Long getTaxAmount() {
    return client.cacheGet(TaxableAmountRateField.taxAmount);
  }

  public final TaxableAmountRate setTaxAmount(Long value) {
    return client.setOther(value, TaxableAmountRateField.taxAmount);
  }

  public final Boolean getIsVat() {
    return client.cacheGet(TaxableAmountRateField.isVat);
  }

  public final TaxableAmountRate setIsVat(Boolean value) {
    return client.setOther(value, TaxableAmountRateField.isVat);
  }

  /**
   * Returns without checking any field, so even an object with no values set gets through it.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<TaxableAmountRate> CREATOR = new Parcelable.Creator<TaxableAmountRate>() {
    @Override
    public TaxableAmountRate createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      TaxableAmountRate temp = new TaxableAmountRate(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Here getClass() is the anonymous Creator class, so this bundle is read with that class's
      // loader. The change log on the next line is read with no loader argument.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public TaxableAmountRate[] newArray(int size) {
      return new TaxableAmountRate[size];
    }
  };

  /**
   * Lets a RecordExtractionStrategy build this type from a nested JSONObject, as
   * TransactionInfoField does with the JSON_CREATOR of other types.
   */
  public static final JSONifiable.Creator<TaxableAmountRate> JSON_CREATOR = new JSONifiable.Creator<TaxableAmountRate>() {
    @Override
    public TaxableAmountRate create(JSONObject in) {
      return new TaxableAmountRate(in);
    }

    @Override
    public Class<TaxableAmountRate> getCreatedClass() {
      return TaxableAmountRate.class;
    }
  };
}
