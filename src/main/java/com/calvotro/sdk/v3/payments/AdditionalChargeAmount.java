/*
 * Holds a charge already applied to a payment as a JSON object behind a GenericClient, with four
 * fields: an id, a Long amount, a Long rate and an AdditionalChargeType. Getters read through
 * client.cacheGet, and setters write through setOther with the matching
 * AdditionalChargeAmountField constant, each returning an AdditionalChargeAmount for chaining. It
 * shares AdditionalChargeType with AdditionalCharge, but it has a rate field where that class has
 * percentageDecimal. CREATOR rebuilds an instance from a parcel, and JSON_CREATOR wraps a bare
 * JSONObject.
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
 * A charge added to a payment, such as a surcharge.
 */
public class AdditionalChargeAmount extends GenericParcelable implements JSONifiable, Validator {

  /**
   * id is a String, amount and rate are Long, and type is an enum of AdditionalChargeType.
   */
  enum AdditionalChargeAmountField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    amount(BasicExtractionStrategy.instance(Long.class)),
    rate(BasicExtractionStrategy.instance(Long.class)),
    type(EnumExtractionStrategy.instance(AdditionalChargeType.class)),
    ;

    private final ExtractionStrategy strategy;

    AdditionalChargeAmountField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  private final GenericClient<AdditionalChargeAmount> client = new GenericClient<AdditionalChargeAmount>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public AdditionalChargeAmount() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public AdditionalChargeAmount(JSONObject payload) {
    // this() first runs the empty constructor. The field initializer has already built the client,
    // which then takes the payload.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getId() {
    return client.cacheGet(AdditionalChargeAmountField.id);
  }

  public final AdditionalChargeAmount setId(String value) {
    return client.setOther(value, AdditionalChargeAmountField.id);
  }

  public final Long getAmount() {
    return client.cacheGet(AdditionalChargeAmountField.amount);
  }

  public final AdditionalChargeAmount setAmount(Long value) {
    return client.setOther(value, AdditionalChargeAmountField.amount);
  }

  /**
   * rate is a Long, like amount. This class does not scale it or compute anything from it, so its
   * unit is whatever the sender stored.
   */
  public final Long getRate() {
    return client.cacheGet(AdditionalChargeAmountField.rate);
  }

  public final AdditionalChargeAmount setRate(Long value) {
    return client.setOther(value, AdditionalChargeAmountField.rate);
  }

  public final AdditionalChargeType getType() {
    return client.cacheGet(AdditionalChargeAmountField.type);
  }

  public final AdditionalChargeAmount setType(AdditionalChargeType value) {
    return client.setOther(value, AdditionalChargeAmountField.type);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<AdditionalChargeAmount> CREATOR = new Parcelable.Creator<AdditionalChargeAmount>() {
    @Override
    public AdditionalChargeAmount createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      AdditionalChargeAmount temp = new AdditionalChargeAmount(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the creator class's loader so its values can be unmarshalled; the
      // change log that follows uses readBundle() without one.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public AdditionalChargeAmount[] newArray(int size) {
      return new AdditionalChargeAmount[size];
    }
  };

  /**
   * getCreatedClass tells callers that hold only this creator which type it builds.
   */
  public static final JSONifiable.Creator<AdditionalChargeAmount> JSON_CREATOR = new JSONifiable.Creator<AdditionalChargeAmount>() {
    @Override
    public AdditionalChargeAmount create(JSONObject in) {
      return new AdditionalChargeAmount(in);
    }

    @Override
    public Class<AdditionalChargeAmount> getCreatedClass() {
      return AdditionalChargeAmount.class;
    }
  };
}
