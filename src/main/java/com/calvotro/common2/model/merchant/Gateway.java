/*
 * Records whether the merchant's gateway is enabled and whether tips are configured, as a
 * JSON-backed record kept in a GenericClient bound to this object. Each field constant pairs a
 * JSON field with a Boolean extraction strategy. The two is-methods turn a missing or null value
 * into false, while getEnabled returns the stored Boolean as it is. A parceled Gateway is rebuilt
 * through the JSON constructor and then given its bundle and change log.
 */
package com.calvotro.common2.model.merchant;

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
 * The merchant's payment gateway.
 */
public class Gateway extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Both fields are read as Boolean, so an absent value comes back as null and not as false.
   */
  enum GatewayField implements ExtractionStrategyEnum {
    enabled(BasicExtractionStrategy.instance(Boolean.class)),
    tipsConfigured(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy strategy;

    GatewayField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * One client per instance, so the accessors and the parcel creator share one backing state.
   */
  private final GenericClient<Gateway> client = new GenericClient<Gateway>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Gateway() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Gateway(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final Boolean getEnabled() {
    return client.cacheGet(GatewayField.enabled);
  }

  public final Gateway setEnabled(Boolean value) {
    return client.setOther(value, GatewayField.enabled);
  }

  /**
   * Only a stored TRUE gives true: an unset field makes getEnabled return null, and null or FALSE
   * gives false.
   */
  public final boolean isEnabled() {
    return Boolean.TRUE.equals(getEnabled());
  }

  /**
   * tipsConfigured has no setter or boxed getter here; it is only read, and null counts as false.
   */
  public final boolean isTipsConfigured() {
    return Boolean.TRUE.equals(client.cacheGet(GatewayField.tipsConfigured));
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Gateway> CREATOR = new Parcelable.Creator<Gateway>() {
    @Override
    public Gateway createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Gateway temp = new Gateway(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // getClass() here is the anonymous creator's class, and its loader unparcels the bundle's
      // values.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public Gateway[] newArray(int size) {
      return new Gateway[size];
    }
  };

  public static final JSONifiable.Creator<Gateway> JSON_CREATOR = new JSONifiable.Creator<Gateway>() {
    @Override
    public Gateway create(JSONObject in) {
      return new Gateway(in);
    }

    @Override
    public Class<Gateway> getCreatedClass() {
      return Gateway.class;
    }
  };
}
