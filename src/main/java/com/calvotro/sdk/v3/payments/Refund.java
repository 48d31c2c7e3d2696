/*
 * Models a refund as an amount plus a list of TaxableAmountRate records, all kept in a JSONObject
 * held by a GenericClient. The scalar amount goes through setOther. The list goes through
 * setArrayRecord and is read back through a record-list strategy that uses TaxableAmountRate's own
 * JSON creator. CREATOR and JSON_CREATOR rebuild a Refund from a Parcel or a JSONObject.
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
import com.calvotro.sdk.extractors.RecordListExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import java.util.List;

import org.json.JSONObject;

/**
 * A refund of a payment, with the tax rates of the refunded amount.
 */
public class Refund extends GenericParcelable implements JSONifiable, Validator {

  enum RefundField implements ExtractionStrategyEnum {
    amount(BasicExtractionStrategy.instance(Long.class)),
    /**
     * The strategy is given TaxableAmountRate.JSON_CREATOR, the factory that turns a JSONObject
     * into a TaxableAmountRate, so list elements can be built as that type.
     */
    taxableAmountRates(RecordListExtractionStrategy.instance(TaxableAmountRate.JSON_CREATOR)),
    ;

    private final ExtractionStrategy strategy;

    RefundField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Final and created with this object as owner before any constructor body. The parcel path fills
   * it directly after construction.
   */
  private final GenericClient<Refund> client = new GenericClient<Refund>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Refund() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Refund(JSONObject payload) {
    this();
    // The client holds this payload; nested rate objects in it are read through the record-list
    // strategy when getTaxableAmountRates is called.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final Long getAmount() {
    return client.cacheGet(RefundField.amount);
  }

  public final Refund setAmount(Long value) {
    return client.setOther(value, RefundField.amount);
  }

  /**
   * Typed as a List of TaxableAmountRate because the field's strategy is a record list, not a
   * basic one.
   */
  public final List<TaxableAmountRate> getTaxableAmountRates() {
    return client.cacheGet(RefundField.taxableAmountRates);
  }

  public final Refund setTaxableAmountRates(List<TaxableAmountRate> value) {
    // Lists of records take setArrayRecord instead of the setOther used for amount.
    return client.setArrayRecord(value, RefundField.taxableAmountRates);
  }

  /**
   * No checks run, so for example an amount that differs from the total of its rates is accepted.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Refund> CREATOR = new Parcelable.Creator<Refund>() {
    @Override
    public Refund createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Refund temp = new Refund(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Read with the anonymous Creator's class loader so Parcelable values in the bundle resolve;
      // the change log follows with no loader.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public Refund[] newArray(int size) {
      return new Refund[size];
    }
  };

  public static final JSONifiable.Creator<Refund> JSON_CREATOR = new JSONifiable.Creator<Refund>() {
    @Override
    public Refund create(JSONObject in) {
      // Same as the JSON constructor: the given object backs the new Refund.
      return new Refund(in);
    }

    @Override
    public Class<Refund> getCreatedClass() {
      return Refund.class;
    }
  };
}
