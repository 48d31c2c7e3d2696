/*
 * Wraps a JSON payload in an Android Parcelable that has no typed fields of its own, so the data
 * passes through unchanged and is read back only through getJSONObject. The instance's
 * GenericClient holds the payload, and each constructor seeds it. CREATOR rebuilds an instance
 * from a parcel by reading the payload, a bundle and a change log in that order. Payment's
 * cashAdvanceExtra field reads this type from JSON through JSON_CREATOR.
 */
package com.calvotro.sdk.v3.payments;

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
 * Extra data of a cash advance, kept as received.
 */
public class CashAdvanceExtra extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Has no constants, so no value here goes through cacheGet and the constructor below is never
   * invoked.
   */
  enum CashAdvanceExtraField implements ExtractionStrategyEnum {

    ;

    private final ExtractionStrategy strategy;

    CashAdvanceExtraField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * There is one client per instance, set by the field initializer, so it already exists once
   * this() returns in the other constructors.
   */
  private final GenericClient<CashAdvanceExtra> client = new GenericClient<CashAdvanceExtra>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public CashAdvanceExtra() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public CashAdvanceExtra(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Parses JSON text; text that is not a JSON object is refused with IllegalArgumentException.
   */
  public CashAdvanceExtra(String jsonString) throws IllegalArgumentException {
    this();
    client.initJsonObject(jsonString);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<CashAdvanceExtra> CREATOR = new Parcelable.Creator<CashAdvanceExtra>() {
    @Override
    public CashAdvanceExtra createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      CashAdvanceExtra temp = new CashAdvanceExtra(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator, getClass() is the creator's own class, so the bundle
      // resolves its contents with the class loader that loaded this SDK code.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      // Unlike the bundle above, the change log is read without a class loader.
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public CashAdvanceExtra[] newArray(int size) {
      return new CashAdvanceExtra[size];
    }
  };

  /**
   * Lets record strategies, such as the one behind Payment's cashAdvanceExtra field, build
   * instances straight from a JSONObject.
   */
  public static final JSONifiable.Creator<CashAdvanceExtra> JSON_CREATOR = new JSONifiable.Creator<CashAdvanceExtra>() {
    @Override
    public CashAdvanceExtra create(JSONObject in) {
      return new CashAdvanceExtra(in);
    }

    @Override
    public Class<CashAdvanceExtra> getCreatedClass() {
      return CashAdvanceExtra.class;
    }
  };
}
