/*
 * Represents a service charge as an id and an amount, kept in a JSONObject behind a GenericClient.
 * The accessors pass ServiceChargeAmountField constants to the client, which reads id as String
 * and amount as Long. Instances come from the constructors, from JSON_CREATOR, or from a Parcel
 * through CREATOR, which reads the payload first and then two bundles.
 */
package com.calvotro.sdk.v3.payments;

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
 * The service charge applied to a payment.
 */
public class ServiceChargeAmount extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Two constants: id with a String strategy and amount with a Long strategy.
   */
  enum ServiceChargeAmountField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    amount(BasicExtractionStrategy.instance(Long.class)),
    ;

    private final ExtractionStrategy strategy;

    ServiceChargeAmountField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * The initializer runs before any constructor body, so CREATOR can set the bundles on the client
   * of the freshly built object.
   */
  private final GenericClient<ServiceChargeAmount> client = new GenericClient<ServiceChargeAmount>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public ServiceChargeAmount() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public ServiceChargeAmount(JSONObject payload) {
    this();
    // Whatever JSONObject is passed becomes the client's state with no checks made here.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getId() {
    return client.cacheGet(ServiceChargeAmountField.id);
  }

  public final ServiceChargeAmount setId(String value) {
    return client.setOther(value, ServiceChargeAmountField.id);
  }

  /**
   * The amount is a Long with no scale or currency applied in this class.
   */
  public final Long getAmount() {
    return client.cacheGet(ServiceChargeAmountField.amount);
  }

  public final ServiceChargeAmount setAmount(Long value) {
    return client.setOther(value, ServiceChargeAmountField.amount);
  }

  /**
   * Runs no checks, so a charge with no id or amount is accepted.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<ServiceChargeAmount> CREATOR = new Parcelable.Creator<ServiceChargeAmount>() {
    @Override
    public ServiceChargeAmount createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      ServiceChargeAmount temp = new ServiceChargeAmount(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Reads the bundle with the anonymous Creator's class loader so its Parcelable values
      // resolve. Swapping this read with the change log read would hand each bundle to the wrong
      // setter.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public ServiceChargeAmount[] newArray(int size) {
      // Required by Parcelable.Creator; returns nulls in an array of the given length.
      return new ServiceChargeAmount[size];
    }
  };

  /**
   * Lets generic code create a ServiceChargeAmount from a JSONObject and ask for its class through
   * getCreatedClass.
   */
  public static final JSONifiable.Creator<ServiceChargeAmount> JSON_CREATOR = new JSONifiable.Creator<ServiceChargeAmount>() {
    @Override
    public ServiceChargeAmount create(JSONObject in) {
      return new ServiceChargeAmount(in);
    }

    @Override
    public Class<ServiceChargeAmount> getCreatedClass() {
      return ServiceChargeAmount.class;
    }
  };
}
