/*
 * Keeps a German receipt payload as an opaque JSON object. The field enum is empty, so there are
 * no typed accessors and the data is reached only through getJSONObject. CREATOR and JSON_CREATOR
 * rebuild it from a parcel or from a JSONObject. Payment's germanInfo field reads it through
 * JSON_CREATOR.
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
 * German receipt data of a payment, kept as received.
 */
public class GermanInfo extends GenericParcelable implements JSONifiable, Validator {

  /**
   * With no constants, the constructor below is never invoked and no value goes through cacheGet.
   */
  enum GermanInfoField implements ExtractionStrategyEnum {

    ;

    private final ExtractionStrategy strategy;

    GermanInfoField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  private final GenericClient<GermanInfo> client = new GenericClient<GermanInfo>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public GermanInfo() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public GermanInfo(JSONObject payload) {
    // this() runs first, so the client field initializer has already run when setJsonObject is
    // called.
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

  public static final Parcelable.Creator<GermanInfo> CREATOR = new Parcelable.Creator<GermanInfo>() {
    @Override
    public GermanInfo createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      GermanInfo temp = new GermanInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator, getClass() is the creator's class, so the bundle uses the
      // class loader that loaded this SDK code.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      // The change log is read without a class loader, unlike the bundle.
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public GermanInfo[] newArray(int size) {
      return new GermanInfo[size];
    }
  };

  public static final JSONifiable.Creator<GermanInfo> JSON_CREATOR = new JSONifiable.Creator<GermanInfo>() {
    @Override
    public GermanInfo create(JSONObject in) {
      // Delegates to the payload constructor, so no parsing or validation happens here.
      return new GermanInfo(in);
    }

    @Override
    public Class<GermanInfo> getCreatedClass() {
      return GermanInfo.class;
    }
  };
}
