/*
 * Wraps a shift record as a JSON object with no typed accessors, since ShiftField declares no
 * constants and getJSONObject is the only way in. One GenericClient holds all the state and serves
 * JSON access, parceling and building from JSON. validate performs no checks.
 */
package com.calvotro.sdk.v3.employees;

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
 * A merchant's Shift record, kept as received.
 */
public class Shift extends GenericParcelable implements JSONifiable, Validator {

  enum ShiftField implements ExtractionStrategyEnum {

    /**
     * The constant list is empty; any constant added needs an ExtractionStrategy for the
     * constructor below.
     */
    ;

    private final ExtractionStrategy strategy;

    ShiftField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Initialized with this at field time, so it exists before setJsonObject is called.
   */
  private final GenericClient<Shift> client = new GenericClient<Shift>(this);

  /**
   * Lets GenericParcelable reach the same client as the rest of the class.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Shift() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Shift(JSONObject payload) {
    // Delegates to the no-arg constructor, so the client is built before the payload is set.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Makes no checks, so it never throws.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Shift> CREATOR = new Parcelable.Creator<Shift>() {
    @Override
    public Shift createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Shift temp = new Shift(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the anonymous Creator's class loader, then the change log
      // with none given; the order must match the writes.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(5) yields five null entries.
    @Override
    public Shift[] newArray(int size) {
      return new Shift[size];
    }
  };

  /**
   * Rebuilds a Shift from a JSONObject and names Shift as the class produced.
   */
  public static final JSONifiable.Creator<Shift> JSON_CREATOR = new JSONifiable.Creator<Shift>() {
    @Override
    public Shift create(JSONObject in) {
      return new Shift(in);
    }

    @Override
    public Class<Shift> getCreatedClass() {
      return Shift.class;
    }
  };
}
