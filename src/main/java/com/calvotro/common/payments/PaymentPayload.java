/*
 * A parcelable, JSON-backed payment payload with no typed properties: all of its state lives in a
 * GenericClient that is created with each instance and handed to the base class through
 * getGenericClient. Instances come from the no-arg constructor, from a JSONObject (directly or
 * through jsonCreator), or from a Parcel through CREATOR, which restores the JSON and then two
 * bundles into the client.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

public class PaymentPayload extends GenericParcelable implements JSONifiable, Validator {
  public static final Parcelable.Creator<PaymentPayload> CREATOR = new Parcelable.Creator<PaymentPayload>() {
    @Override
    public final PaymentPayload[] newArray(int size) {
      return new PaymentPayload[size];
    }
    
    @Override
    public final PaymentPayload createFromParcel(Parcel in) {
      // Parcel reads are sequential, so the JSON wrapper, the class-loader bundle and the
      // change-log bundle must be read in exactly this order.
      PaymentPayload paymentPayload = new PaymentPayload(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      paymentPayload.client.setBundle(in.readBundle(getClass().getClassLoader()));
      paymentPayload.client.setChangeLog(in.readBundle());
      return paymentPayload;
    }
  };
  
  public static final JSONifiable.Creator<PaymentPayload> jsonCreator = new JSONifiable.Creator<PaymentPayload>() {
    @Override
    public final Class<PaymentPayload> getCreatedClass() {
      return PaymentPayload.class;
    }
    
    @Override
    public final PaymentPayload create(JSONObject json) {
      return new PaymentPayload(json);
    }
  };
  
  /**
   * Field initialisers run before any constructor body, so the JSONObject constructor can use the
   * client right after this().
   */
  private final GenericClient<PaymentPayload> client = new GenericClient<PaymentPayload>(this);
  
  public PaymentPayload() {}
  
  @Override
  protected GenericClient getGenericClient() {
    return this.client;
  }
  
  public PaymentPayload(JSONObject jsonObject) {
    this();
    this.client.setJsonObject(jsonObject);
  }
  
  @Override
  public JSONObject getJSONObject() {
    return this.client.getJSONObject();
  }
  
  @Override
  public void validate() {}
}
