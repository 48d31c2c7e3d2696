/*
 * Holds a cash advance customer identification as a JSON object behind a GenericClient without
 * exposing any single field: its field enum declares no constants, and the class has no getters or
 * setters. An instance is filled whole, from a JSONObject, from JSON text, from a parcel through
 * CREATOR or through JSON_CREATOR. It is read back whole through getJSONObject.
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
 * The customer identification of a cash advance, kept as received.
 */
public class CashAdvanceCustomerIdentification extends GenericParcelable implements JSONifiable, Validator {

  /**
   * With no constants, the constructor below is never invoked and values() is empty, so no field
   * is read through an extraction strategy.
   */
  enum CashAdvanceCustomerIdentificationField implements ExtractionStrategyEnum {

    ;

    private final ExtractionStrategy strategy;

    CashAdvanceCustomerIdentificationField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  private final GenericClient<CashAdvanceCustomerIdentification> client = new GenericClient<CashAdvanceCustomerIdentification>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public CashAdvanceCustomerIdentification() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public CashAdvanceCustomerIdentification(JSONObject payload) {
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
  public CashAdvanceCustomerIdentification(String jsonString) throws IllegalArgumentException {
    // The client must exist before initJsonObject runs, and it does, because field initializers
    // run before this constructor's body.
    this();
    // Text such as "[1]" is a JSON array, not an object, so it falls under the exception the doc
    // comment names.
    client.initJsonObject(jsonString);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<CashAdvanceCustomerIdentification> CREATOR = new Parcelable.Creator<CashAdvanceCustomerIdentification>() {
    @Override
    public CashAdvanceCustomerIdentification createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      CashAdvanceCustomerIdentification temp = new CashAdvanceCustomerIdentification(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the creator class's loader so its values can be unmarshalled; the
      // change log that follows uses readBundle() without one.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public CashAdvanceCustomerIdentification[] newArray(int size) {
      return new CashAdvanceCustomerIdentification[size];
    }
  };

  /**
   * create goes through the JSONObject constructor, and getCreatedClass reports the type for
   * callers that hold only the creator.
   */
  public static final JSONifiable.Creator<CashAdvanceCustomerIdentification> JSON_CREATOR = new JSONifiable.Creator<CashAdvanceCustomerIdentification>() {
    @Override
    public CashAdvanceCustomerIdentification create(JSONObject in) {
      return new CashAdvanceCustomerIdentification(in);
    }

    @Override
    public Class<CashAdvanceCustomerIdentification> getCreatedClass() {
      return CashAdvanceCustomerIdentification.class;
    }
  };
}
