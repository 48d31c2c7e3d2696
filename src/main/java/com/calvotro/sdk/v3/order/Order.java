/*
 * Wraps an Order record as a JSONObject held by a GenericClient and exposes no typed fields.
 * OrderField declares no constants, so the content is reached only through getJSONObject. An Order
 * can be created empty, from a JSONObject, from a Parcel through CREATOR or from JSON through
 * JSON_CREATOR. The Parcel path reads the payload, the bundle and the change log, in that order.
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
 * A merchant's Order record, kept as received.
 */
public class Order extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Declares zero constants; any constant added here must supply the ExtractionStrategy this
   * constructor stores.
   */
  enum OrderField implements ExtractionStrategyEnum {

    ;

    private final ExtractionStrategy strategy;

    OrderField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * The field initialiser runs before either constructor body, so the payload constructor always
   * finds a client to hand the JSON to.
   */
  private final GenericClient<Order> client = new GenericClient<Order>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Order() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Order(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Performs no checks, so every payload passes.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
    @Override
    public Order createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Order temp = new Order(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Bundle read with the creator class's loader; the change log on the next step uses none,
      // and the two reads must stay in this order.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public Order[] newArray(int size) {
      return new Order[size];
    }
  };

  /**
   * Delegates to the payload constructor; getCreatedClass reports Order.class for code that needs
   * the type before it has an instance.
   */
  public static final JSONifiable.Creator<Order> JSON_CREATOR = new JSONifiable.Creator<Order>() {
    @Override
    public Order create(JSONObject in) {
      return new Order(in);
    }

    @Override
    public Class<Order> getCreatedClass() {
      return Order.class;
    }
  };
}
