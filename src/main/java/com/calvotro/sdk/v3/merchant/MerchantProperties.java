/*
 * Gives read-only typed access to four merchant settings kept in a JSON-backed record: three
 * Boolean flags and one Long threshold. Each getter passes a MerchantPropertiesField constant to
 * the shared GenericClient, whose strategy gives the value's Java type. No setter is declared, so
 * new values arrive only through the JSON constructor, the parcel or JSON_CREATOR. validate
 * performs no checks.
 */
package com.calvotro.sdk.v3.merchant;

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
 * Settings of a merchant.
 */
public class MerchantProperties extends GenericParcelable implements JSONifiable, Validator {

  /**
   * The Class given to each strategy matches its getter's return type: Boolean for tipsEnabled,
   * onPaperTipSignatures and cashBackEnabled, and Long for signatureThreshold.
   */
  enum MerchantPropertiesField implements ExtractionStrategyEnum {
    tipsEnabled(BasicExtractionStrategy.instance(Boolean.class)),
    signatureThreshold(BasicExtractionStrategy.instance(Long.class)),
    onPaperTipSignatures(BasicExtractionStrategy.instance(Boolean.class)),
    cashBackEnabled(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy strategy;

    MerchantPropertiesField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Built in the field initializer, so the JSON constructor finds it ready for setJsonObject.
   */
  private final GenericClient<MerchantProperties> client = new GenericClient<MerchantProperties>(this);

  /**
   * Hands GenericParcelable the same client the getters read from.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public MerchantProperties() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public MerchantProperties(JSONObject payload) {
    // this() runs first, so the payload is attached to an already built client.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Returns a boxed Boolean, so code that unboxes it to boolean throws NullPointerException should
   * the result be null; the same holds for the other Boolean getters below.
   */
  public final Boolean getTipsEnabled() {
    return client.cacheGet(MerchantPropertiesField.tipsEnabled);
  }

  /**
   * A boxed Long; compare it with equals or unbox it only after a null check, as == between two
   * Long objects compares references.
   */
  public final Long getSignatureThreshold() {
    return client.cacheGet(MerchantPropertiesField.signatureThreshold);
  }

  public final Boolean getOnPaperTipSignatures() {
    return client.cacheGet(MerchantPropertiesField.onPaperTipSignatures);
  }

  public final Boolean getCashBackEnabled() {
    return client.cacheGet(MerchantPropertiesField.cashBackEnabled);
  }

  /**
   * No checks are made, so any combination of the four values, nulls included, passes.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<MerchantProperties> CREATOR = new Parcelable.Creator<MerchantProperties>() {
    @Override
    public MerchantProperties createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      MerchantProperties temp = new MerchantProperties(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the anonymous Creator's class loader; the change log
      // follows with no loader given, and the two reads must keep this order.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(2) yields two null slots.
    @Override
    public MerchantProperties[] newArray(int size) {
      return new MerchantProperties[size];
    }
  };

  /**
   * The only JSON route to a populated MerchantProperties: it wraps the given JSONObject and
   * reports the class built.
   */
  public static final JSONifiable.Creator<MerchantProperties> JSON_CREATOR = new JSONifiable.Creator<MerchantProperties>() {
    @Override
    public MerchantProperties create(JSONObject in) {
      return new MerchantProperties(in);
    }

    @Override
    public Class<MerchantProperties> getCreatedClass() {
      return MerchantProperties.class;
    }
  };
}
