/*
 * Address record whose state lives entirely in a JSON object held by its GenericClient; it
 * declares no typed fields, accepts any content in validate, and moves through parcels as JSON
 * text followed by two bundles.
 */
package com.calvotro.sdk.v3.base;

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
 * A postal address.
 */
public class Address extends GenericParcelable implements JSONifiable, Validator {

  /**
   * No constants, so Address has no getters or setters; any data stays in the backing JSON
   * untouched.
   */
  enum AddressField implements ExtractionStrategyEnum {

    ;

    private final ExtractionStrategy strategy;

    AddressField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Each record owns one client, built with this record, and exposes it to GenericParcelable
   * through getGenericClient.
   */
  private final GenericClient<Address> client = new GenericClient<Address>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Address() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Address(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
    @Override
    public Address createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Address temp = new Address(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator getClass() is the creator's class, whose loader unmarshals
      // the bundle; the change log below is read with no loader.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public Address[] newArray(int size) {
      return new Address[size];
    }
  };

  /**
   * Lets RecordExtractionStrategy and RecordListExtractionStrategy rebuild Address values nested
   * in other records.
   */
  public static final JSONifiable.Creator<Address> JSON_CREATOR = new JSONifiable.Creator<Address>() {
    @Override
    public Address create(JSONObject in) {
      return new Address(in);
    }

    @Override
    public Class<Address> getCreatedClass() {
      return Address.class;
    }
  };
}
