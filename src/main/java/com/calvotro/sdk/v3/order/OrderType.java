/*
 * Wraps an OrderType record as a JSONObject inside a GenericClient and exposes no typed accessors.
 * OrderTypeField is empty, so callers read the data through getJSONObject. Instances come from the
 * no-arg constructor, from a JSONObject, from a Parcel through CREATOR, or from JSON through
 * JSON_CREATOR. Parcel restoration reads the payload, the bundle and the change log, in that
 * order.
 */
package com.calvotro.sdk.v3.order;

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
 * A merchant's OrderType record, kept as received.
 */
public class OrderType extends GenericParcelable implements JSONifiable, Validator {

  /**
   * No constants are declared; the constructor still requires a strategy from any constant added
   * later.
   */
  enum OrderTypeField implements ExtractionStrategyEnum {

    ;

    private final ExtractionStrategy strategy;

    OrderTypeField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  private final GenericClient<OrderType> client = new GenericClient<OrderType>(this);

  /**
   * Hands the superclass this instance's client, the same one CREATOR fills when restoring from a
   * parcel.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public OrderType() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public OrderType(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Empty, so validation accepts any content.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<OrderType> CREATOR = new Parcelable.Creator<OrderType>() {
    @Override
    public OrderType createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      OrderType temp = new OrderType(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle uses this anonymous creator's class loader; the change log read that follows
      // passes none.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public OrderType[] newArray(int size) {
      return new OrderType[size];
    }
  };

  /**
   * Builds an OrderType from JSON through the payload constructor and reports OrderType.class
   * through getCreatedClass.
   */
  public static final JSONifiable.Creator<OrderType> JSON_CREATOR = new JSONifiable.Creator<OrderType>() {
    @Override
    public OrderType create(JSONObject in) {
      return new OrderType(in);
    }

    @Override
    public Class<OrderType> getCreatedClass() {
      return OrderType.class;
    }
  };
}
