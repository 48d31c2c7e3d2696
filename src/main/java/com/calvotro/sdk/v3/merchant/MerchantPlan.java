/*
 * Wraps a merchant plan as a JSON object with no typed accessors: MerchantPlanField declares no
 * constants, so getJSONObject is the only way to the data. The client field, a GenericClient built
 * with this, is the sole state and serves JSON access, parceling and building from JSON. validate
 * performs no checks.
 */
package com.calvotro.sdk.v3.merchant;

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
 * The plan a merchant is on.
 */
public class MerchantPlan extends GenericParcelable implements JSONifiable, Validator {

  enum MerchantPlanField implements ExtractionStrategyEnum {

    /**
     * The constant list is empty; adding a constant requires an ExtractionStrategy argument for
     * the constructor below.
     */
    ;

    private final ExtractionStrategy strategy;

    MerchantPlanField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Initialized at field time, so it is ready before any constructor body runs.
   */
  private final GenericClient<MerchantPlan> client = new GenericClient<MerchantPlan>(this);

  /**
   * Shares this object's client with GenericParcelable.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public MerchantPlan() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public MerchantPlan(JSONObject payload) {
    // Runs the no-arg constructor first, then attaches the payload to the built client.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Checks nothing, so it never throws.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<MerchantPlan> CREATOR = new Parcelable.Creator<MerchantPlan>() {
    @Override
    public MerchantPlan createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      MerchantPlan temp = new MerchantPlan(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the Creator's class loader, then the change log with none
      // given; this order must match the writes.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(3) returns three null slots.
    @Override
    public MerchantPlan[] newArray(int size) {
      return new MerchantPlan[size];
    }
  };

  /**
   * Builds a MerchantPlan from a JSONObject and names MerchantPlan as the class built.
   */
  public static final JSONifiable.Creator<MerchantPlan> JSON_CREATOR = new JSONifiable.Creator<MerchantPlan>() {
    @Override
    public MerchantPlan create(JSONObject in) {
      return new MerchantPlan(in);
    }

    @Override
    public Class<MerchantPlan> getCreatedClass() {
      return MerchantPlan.class;
    }
  };
}
