/*
 * A parcelable, JSON-backed payment receipt with no typed properties; its state is held by a
 * GenericClient built per instance and exposed to the base class through getGenericClient. It can
 * be made empty, from a JSONObject directly or via jsonCreator, or from a Parcel via CREATOR,
 * which reads back the JSON first and then two bundles into the client.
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

public class PaymentReceipt extends GenericParcelable implements JSONifiable, Validator {
  public static final Parcelable.Creator<PaymentReceipt> CREATOR = new Parcelable.Creator<PaymentReceipt>() {
    @Override
    public final PaymentReceipt[] newArray(int size) {
      return new PaymentReceipt[size];
    }
    
    @Override
    public final PaymentReceipt createFromParcel(Parcel in) {
      // Reads come off the Parcel in sequence, so the JSON wrapper must be read before the bundle,
      // and the bundle before the change log.
      PaymentReceipt paymentReceipt = new PaymentReceipt(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      paymentReceipt.client.setBundle(in.readBundle(getClass().getClassLoader()));
      paymentReceipt.client.setChangeLog(in.readBundle());
      return paymentReceipt;
    }
  };
  
  public static final JSONifiable.Creator<PaymentReceipt> jsonCreator = new JSONifiable.Creator<PaymentReceipt>() {
    @Override
    public final Class<PaymentReceipt> getCreatedClass() {
      return PaymentReceipt.class;
    }
    
    @Override
    public final PaymentReceipt create(JSONObject json) {
      return new PaymentReceipt(json);
    }
  };
  
  /**
   * Set up before any constructor body runs, which lets the JSONObject constructor call
   * setJsonObject straight after this().
   */
  private final GenericClient<PaymentReceipt> client = new GenericClient<PaymentReceipt>(this);
  
  public PaymentReceipt() {}
  
  @Override
  protected GenericClient getGenericClient() {
    return this.client;
  }
  
  public PaymentReceipt(JSONObject jsonObject) {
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
