/*
 * Wraps a cashback suggestion as a JSON-backed record with one Long entry, amount, read and
 * written through a shared GenericClient. getAmount and setAmount pass the amount constant, whose
 * strategy tells the client to treat the value as a Long. The same client backs getJSONObject,
 * parceling through CREATOR and building through JSON_CREATOR. validate performs no checks.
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
 * A cashback amount offered on screen.
 */
public class CashbackSuggestion extends GenericParcelable implements JSONifiable, Validator {

  /**
   * The only constant uses a Long strategy, matching the Long taken and returned by the amount
   * accessors.
   */
  enum CashbackSuggestionField implements ExtractionStrategyEnum {
    amount(BasicExtractionStrategy.instance(Long.class)),
    ;

    private final ExtractionStrategy strategy;

    CashbackSuggestionField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Built in the field initializer with this, so it exists before the JSON constructor calls
   * setJsonObject.
   */
  private final GenericClient<CashbackSuggestion> client = new GenericClient<CashbackSuggestion>(this);

  /**
   * Gives GenericParcelable the same client the amount accessors use.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public CashbackSuggestion() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public CashbackSuggestion(JSONObject payload) {
    // this() runs first, so the client is built when the payload is attached.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  /**
   * The return type is a boxed Long, so a caller that unboxes it to long throws
   * NullPointerException should the result be null.
   */
  public final Long getAmount() {
    return client.cacheGet(CashbackSuggestionField.amount);
  }

  /**
   * Returns the result of client.setOther typed as CashbackSuggestion, not void.
   */
  public final CashbackSuggestion setAmount(Long value) {
    return client.setOther(value, CashbackSuggestionField.amount);
  }

  /**
   * Nothing is checked, so a null, zero or negative amount passes.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<CashbackSuggestion> CREATOR = new Parcelable.Creator<CashbackSuggestion>() {
    @Override
    public CashbackSuggestion createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      CashbackSuggestion temp = new CashbackSuggestion(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the anonymous Creator's class loader; the change log is
      // read next with no loader given, in the same order as written.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(2) returns two null slots.
    @Override
    public CashbackSuggestion[] newArray(int size) {
      return new CashbackSuggestion[size];
    }
  };

  /**
   * Builds a CashbackSuggestion from a JSONObject and reports the class it builds.
   */
  public static final JSONifiable.Creator<CashbackSuggestion> JSON_CREATOR = new JSONifiable.Creator<CashbackSuggestion>() {
    @Override
    public CashbackSuggestion create(JSONObject in) {
      return new CashbackSuggestion(in);
    }

    @Override
    public Class<CashbackSuggestion> getCreatedClass() {
      return CashbackSuggestion.class;
    }
  };
}
