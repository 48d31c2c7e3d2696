/*
 * Wraps a purchase card's billing address and zip in a GenericClient-backed JSONObject. Both
 * fields are read and written as strings through PurchaseCardBillingInfoField constants. The
 * object can be rebuilt from JSON through JSON_CREATOR or from a Parcel through CREATOR, which
 * reads the payload and then two bundles.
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
 * Billing address of a purchase card.
 */
public class PurchaseCardBillingInfo extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Both constants use a String strategy, so the zip is kept as text and leading zeros are not
   * lost to numeric parsing.
   */
  enum PurchaseCardBillingInfoField implements ExtractionStrategyEnum {
    billingAddress(BasicExtractionStrategy.instance(String.class)),
    billingZip(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    PurchaseCardBillingInfoField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Set up before any constructor body runs and never replaced, so the parcel path can call
   * setBundle and setChangeLog on it right after construction.
   */
  private final GenericClient<PurchaseCardBillingInfo> client = new GenericClient<PurchaseCardBillingInfo>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public PurchaseCardBillingInfo() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public PurchaseCardBillingInfo(JSONObject payload) {
    this();
    // The client takes the payload directly. No fields are checked or normalised at this point.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getBillingAddress() {
    return client.cacheGet(PurchaseCardBillingInfoField.billingAddress);
  }

  public final PurchaseCardBillingInfo setBillingAddress(String value) {
    return client.setOther(value, PurchaseCardBillingInfoField.billingAddress);
  }

  /**
   * Returns the zip as stored; no length or format rule is applied here.
   */
  public final String getBillingZip() {
    return client.cacheGet(PurchaseCardBillingInfoField.billingZip);
  }

  public final PurchaseCardBillingInfo setBillingZip(String value) {
    return client.setOther(value, PurchaseCardBillingInfoField.billingZip);
  }

  /**
   * Has no checks, so an empty or partly filled billing record passes.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<PurchaseCardBillingInfo> CREATOR = new Parcelable.Creator<PurchaseCardBillingInfo>() {
    @Override
    public PurchaseCardBillingInfo createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      PurchaseCardBillingInfo temp = new PurchaseCardBillingInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The Creator's class loader lets Parcelable values inside the bundle be resolved. The
      // change log bundle after it is read without one.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public PurchaseCardBillingInfo[] newArray(int size) {
      // Required by Parcelable.Creator; its elements start as null.
      return new PurchaseCardBillingInfo[size];
    }
  };

  public static final JSONifiable.Creator<PurchaseCardBillingInfo> JSON_CREATOR = new JSONifiable.Creator<PurchaseCardBillingInfo>() {
    @Override
    public PurchaseCardBillingInfo create(JSONObject in) {
      // Equivalent to calling the JSON constructor, so the given object becomes the backing state.
      return new PurchaseCardBillingInfo(in);
    }

    @Override
    public Class<PurchaseCardBillingInfo> getCreatedClass() {
      return PurchaseCardBillingInfo.class;
    }
  };
}
