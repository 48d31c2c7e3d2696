/*
 * Wraps a tax rate as a JSON object that has no typed accessors, since TaxRateField declares no
 * constants and getJSONObject is the only route to the data. One GenericClient holds the state for
 * JSON access, parceling and building from JSON. validate performs no checks.
 */
package com.calvotro.sdk.v3.inventory;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

/**
 * A merchant's TaxRate record, kept as received.
 */
public class TaxRate extends GenericParcelable implements JSONifiable, Validator {

  enum TaxRateField implements ExtractionStrategyEnum {

    /**
     * No constants are declared; a new constant needs an ExtractionStrategy for the constructor
     * below.
     */
    ;

    private final ExtractionStrategy strategy;

    TaxRateField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Built in the field initializer, before any constructor body uses it.
   */
  private final GenericClient<TaxRate> client = new GenericClient<TaxRate>(this);

  /**
   * Lets GenericParcelable work on this object's client.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public TaxRate() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public TaxRate(JSONObject payload) {
    // Delegates to the no-arg constructor so the client is in place before the payload is
    // attached.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Performs no checks and never throws.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<TaxRate> CREATOR = new Parcelable.Creator<TaxRate>() {
    @Override
    public TaxRate createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      TaxRate temp = new TaxRate(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the anonymous Creator's class loader, then the change log
      // with none given; the two reads stay in this order.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(6) returns six null slots.
    @Override
    public TaxRate[] newArray(int size) {
      return new TaxRate[size];
    }
  };

  /**
   * Builds a TaxRate from a JSONObject and reports TaxRate as the built class.
   */
  public static final JSONifiable.Creator<TaxRate> JSON_CREATOR = new JSONifiable.Creator<TaxRate>() {
    @Override
    public TaxRate create(JSONObject in) {
      return new TaxRate(in);
    }

    @Override
    public Class<TaxRate> getCreatedClass() {
      return TaxRate.class;
    }
  };
}
