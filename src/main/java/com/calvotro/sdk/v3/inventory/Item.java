/*
 * Wraps an inventory item as a JSON object that has no typed accessors: ItemField declares no
 * constants, so getJSONObject is the only route to the data. A single GenericClient keeps the
 * state and is shared by JSON access, parceling and JSON building. validate performs no checks.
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
 * A merchant's Item record, kept as received.
 */
public class Item extends GenericParcelable implements JSONifiable, Validator {

  enum ItemField implements ExtractionStrategyEnum {

    /**
     * No constants are declared; adding one requires an ExtractionStrategy argument for the
     * constructor below.
     */
    ;

    private final ExtractionStrategy strategy;

    ItemField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Built in the field initializer, so it exists before the JSON constructor uses it.
   */
  private final GenericClient<Item> client = new GenericClient<Item>(this);

  /**
   * Hands GenericParcelable this object's client.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Item() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Item(JSONObject payload) {
    // this() runs first so that setJsonObject finds the client built.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Checks nothing and never throws.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
    @Override
    public Item createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Item temp = new Item(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the Creator's class loader and the change log with none;
      // they are read in this fixed order.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(3) returns three null slots.
    @Override
    public Item[] newArray(int size) {
      return new Item[size];
    }
  };

  /**
   * Builds an Item from a JSONObject and reports Item as the class it builds.
   */
  public static final JSONifiable.Creator<Item> JSON_CREATOR = new JSONifiable.Creator<Item>() {
    @Override
    public Item create(JSONObject in) {
      return new Item(in);
    }

    @Override
    public Class<Item> getCreatedClass() {
      return Item.class;
    }
  };
}
