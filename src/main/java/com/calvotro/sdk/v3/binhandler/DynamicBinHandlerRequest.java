/*
 * Holds an amount and a first6 string in a JSON-backed record that can be passed as a Parcelable
 * or rebuilt from a JSONObject. Each accessor hands a DynamicBinHandlerRequestField constant to
 * the shared GenericClient, and that constant carries the strategy for the value's Java type. The
 * client field is the only state, and getters, setters, getJSONObject and both creators all work
 * through it. validate performs no checks.
 */
package com.calvotro.sdk.v3.binhandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.BasicExtractionStrategy;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

/**
 * The amount and the card's first six digits handed to a BIN handler.
 */
public class DynamicBinHandlerRequest extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant pairs an entry of the record with the extraction strategy the client reads it
   * with; the Class passed to BasicExtractionStrategy.instance matches the matching getter's
   * return type, Long for amount and String for first6.
   */
  enum DynamicBinHandlerRequestField implements ExtractionStrategyEnum {
    amount(BasicExtractionStrategy.instance(Long.class)),
    first6(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    DynamicBinHandlerRequestField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Built in the field initializer with this, so it already exists when any constructor body runs,
   * including the JSON constructor's call to setJsonObject.
   */
  private final GenericClient<DynamicBinHandlerRequest> client = new GenericClient<DynamicBinHandlerRequest>(this);

  /**
   * Hands GenericParcelable the same client the accessors use, so the superclass works on the
   * state set here.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public DynamicBinHandlerRequest() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public DynamicBinHandlerRequest(JSONObject payload) {
    // Delegating to the no-arg constructor keeps one construction path; the client is already
    // built by the time setJsonObject is called.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final Long getAmount() {
    return client.cacheGet(DynamicBinHandlerRequestField.amount);
  }

  /**
   * Returns whatever client.setOther gives back, typed as this class, rather than void.
   */
  public final DynamicBinHandlerRequest setAmount(Long value) {
    return client.setOther(value, DynamicBinHandlerRequestField.amount);
  }

  public final String getFirst6() {
    return client.cacheGet(DynamicBinHandlerRequestField.first6);
  }

  public final DynamicBinHandlerRequest setFirst6(String value) {
    return client.setOther(value, DynamicBinHandlerRequestField.first6);
  }

  /**
   * Performs no checks, so it never throws, whatever amount or first6 hold, null included.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<DynamicBinHandlerRequest> CREATOR = new Parcelable.Creator<DynamicBinHandlerRequest>() {
    @Override
    public DynamicBinHandlerRequest createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      DynamicBinHandlerRequest temp = new DynamicBinHandlerRequest(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // getClass() here is the anonymous Creator's class, whose loader resolves classes inside the
      // bundle; the change log that follows is read with no loader given, and swapping the two
      // reads would hand each setter the other's bundle.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // Required by Parcelable.Creator; newArray(3) returns an array of three null slots.
    @Override
    public DynamicBinHandlerRequest[] newArray(int size) {
      return new DynamicBinHandlerRequest[size];
    }
  };

  /**
   * Lets JSON-driven code build this type from a JSONObject and ask, through getCreatedClass,
   * which class it builds.
   */
  public static final JSONifiable.Creator<DynamicBinHandlerRequest> JSON_CREATOR = new JSONifiable.Creator<DynamicBinHandlerRequest>() {
    @Override
    public DynamicBinHandlerRequest create(JSONObject in) {
      return new DynamicBinHandlerRequest(in);
    }

    @Override
    public Class<DynamicBinHandlerRequest> getCreatedClass() {
      return DynamicBinHandlerRequest.class;
    }
  };
}
