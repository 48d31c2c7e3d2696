/*
 * Holds one additional charge as a JSON object behind a GenericClient, with four fields: an id, an
 * AdditionalChargeType, and an amount and a percentageDecimal that are both Long. Each getter
 * reads through client.cacheGet, and each setter writes through setOther with the matching
 * AdditionalChargeField constant and returns an AdditionalCharge for chaining. Amount and
 * percentage are separate fields, and nothing in this class requires either one to be set. CREATOR
 * rebuilds an instance from a parcel, and JSON_CREATOR wraps a bare JSONObject.
 */
package com.calvotro.sdk.v3.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.BasicExtractionStrategy;
import com.calvotro.sdk.extractors.EnumExtractionStrategy;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

/**
 * A charge the BIN lookup asks to add, as an amount or a decimal percentage.
 */
public class AdditionalCharge extends GenericParcelable implements JSONifiable, Validator {

  /**
   * id is a plain String, type is an enum of AdditionalChargeType, and amount and
   * percentageDecimal are plain Long values.
   */
  enum AdditionalChargeField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    type(EnumExtractionStrategy.instance(AdditionalChargeType.class)),
    amount(BasicExtractionStrategy.instance(Long.class)),
    percentageDecimal(BasicExtractionStrategy.instance(Long.class)),
    ;

    private final ExtractionStrategy strategy;

    AdditionalChargeField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Every accessor and both creators go through this one final client, which is also the instance
   * getGenericClient hands to the superclass.
   */
  private final GenericClient<AdditionalCharge> client = new GenericClient<AdditionalCharge>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public AdditionalCharge() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public AdditionalCharge(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getId() {
    return client.cacheGet(AdditionalChargeField.id);
  }

  public final AdditionalCharge setId(String value) {
    return client.setOther(value, AdditionalChargeField.id);
  }

  public final AdditionalChargeType getType() {
    return client.cacheGet(AdditionalChargeField.type);
  }

  public final AdditionalCharge setType(AdditionalChargeType value) {
    return client.setOther(value, AdditionalChargeField.type);
  }

  public final Long getAmount() {
    return client.cacheGet(AdditionalChargeField.amount);
  }

  public final AdditionalCharge setAmount(Long value) {
    return client.setOther(value, AdditionalChargeField.amount);
  }

  /**
   * The result is typed Long, not long, so callers who unbox it need a null check.
   */
  public final Long getPercentageDecimal() {
    return client.cacheGet(AdditionalChargeField.percentageDecimal);
  }

  public final AdditionalCharge setPercentageDecimal(Long value) {
    return client.setOther(value, AdditionalChargeField.percentageDecimal);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<AdditionalCharge> CREATOR = new Parcelable.Creator<AdditionalCharge>() {
    @Override
    public AdditionalCharge createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      AdditionalCharge temp = new AdditionalCharge(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the creator class's loader so its values can be unmarshalled; the
      // change log that follows uses readBundle() without one.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public AdditionalCharge[] newArray(int size) {
      return new AdditionalCharge[size];
    }
  };

  /**
   * getCreatedClass reports AdditionalCharge, so code that holds only the creator knows which type
   * it builds.
   */
  public static final JSONifiable.Creator<AdditionalCharge> JSON_CREATOR = new JSONifiable.Creator<AdditionalCharge>() {
    @Override
    public AdditionalCharge create(JSONObject in) {
      return new AdditionalCharge(in);
    }

    @Override
    public Class<AdditionalCharge> getCreatedClass() {
      return AdditionalCharge.class;
    }
  };
}
