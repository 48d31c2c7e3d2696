/*
 * Holds a request made of an action string, a ResponseType and a nested record, all stored in one
 * GenericClient that each instance owns. Each setter passes its value and an ActionField constant
 * to that client and returns the client's result, typed as this class, so calls can be chained.
 * The constant's extraction strategy tells how that field is read back. Instances are built empty,
 * from a JSONObject (directly or through JSON_CREATOR), or from an Android Parcel through CREATOR.
 */
package com.calvotro.sdk.v3.payment.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.BasicExtractionStrategy;
import com.calvotro.sdk.extractors.EnumExtractionStrategy;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.extractors.RecordExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;
import com.calvotro.sdk.v3.binhandler.DynamicBinHandlerRequest;
import com.calvotro.sdk.v3.binhandler.ResponseType;

import org.json.JSONObject;

public class BinHandlerRequestBuilder extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant pairs a field with its extraction strategy: a plain String, a ResponseType enum,
   * or a nested record built by DynamicBinHandlerRequest.JSON_CREATOR.
   */
  enum ActionField implements ExtractionStrategyEnum {
    action(BasicExtractionStrategy.instance(String.class)),
    responseType(EnumExtractionStrategy.instance(ResponseType.class)),
    emiRequest(RecordExtractionStrategy.instance(DynamicBinHandlerRequest.JSON_CREATOR)),
    ;

    private final ExtractionStrategy strategy;

    ActionField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Created in the field initializer, so it already exists when the JSONObject constructor's body
   * runs; the client is given this object as its owner.
   */
  private final GenericClient<BinHandlerRequestBuilder> client = new GenericClient<BinHandlerRequestBuilder>(this);

  protected GenericClient getGenericClient() {
    return client;
  }

  public BinHandlerRequestBuilder() {
  }

  /**
   * Calls this() first, then hands the whole payload to the client; no validation runs here.
   */
  public BinHandlerRequestBuilder(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final BinHandlerRequestBuilder setAction(String value) {
    return client.setOther(value, ActionField.action);
  }

  public final BinHandlerRequestBuilder setResponseType(ResponseType value) {
    return client.setOther(value, ActionField.responseType);
  }

  /**
   * Uses setRecord rather than setOther because the value is a nested record, matching the record
   * strategy declared on emiRequest.
   */
  public final BinHandlerRequestBuilder setEmiRequest(DynamicBinHandlerRequest value) {
    return client.setRecord(value, ActionField.emiRequest);
  }

  public void validate() {

  }

  public static final Parcelable.Creator<BinHandlerRequestBuilder> CREATOR = new Parcelable.Creator<BinHandlerRequestBuilder>() {
    @Override
    public BinHandlerRequestBuilder createFromParcel(Parcel in) {
      // A Parcel is read in sequence: the wrapped JSON first, then a Bundle, then the change-log
      // Bundle, so this order must match the order the object was written in.
      BinHandlerRequestBuilder temp = new BinHandlerRequestBuilder(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous Creator, getClass() is the Creator's own class; its class loader is
      // used to unparcel the bundle's contents.
      temp.getGenericClient().setBundle(in.readBundle(getClass().getClassLoader()));
      temp.getGenericClient().setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public BinHandlerRequestBuilder[] newArray(int size) {
      return new BinHandlerRequestBuilder[size];
    }
  };

  /**
   * Lets generic code, such as a record extraction strategy, build this type from JSON and learn
   * which class it creates.
   */
  public static final JSONifiable.Creator<BinHandlerRequestBuilder> JSON_CREATOR = new JSONifiable.Creator<BinHandlerRequestBuilder>() {
    @Override
    public BinHandlerRequestBuilder create(JSONObject in) {
      return new BinHandlerRequestBuilder(in);
    }

    @Override
    public Class<BinHandlerRequestBuilder> getCreatedClass() {
      return BinHandlerRequestBuilder.class;
    }
  };
}
