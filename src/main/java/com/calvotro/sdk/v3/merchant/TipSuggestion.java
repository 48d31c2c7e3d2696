/*
 * Holds one tip suggestion as a record backed by a JSONObject that a GenericClient wraps. Every
 * typed getter and setter reaches that state through one TipSuggestionField constant, and the
 * constant's extraction strategy fixes the Java type. A record can start empty, from a JSONObject,
 * from a Parcel through CREATOR, or from JSON through JSON_CREATOR, and both creators go through
 * the payload constructor. Parcel restoration has to read the JSON payload, then the bundle, then
 * the change log.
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
 * A tip offered on screen, as a percentage or a flat amount.
 */
public class TipSuggestion extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant pairs a field key with the BasicExtractionStrategy for its boxed type: two
   * String, two Long and two Boolean fields. A getter's declared return type must agree with its
   * constant's strategy, since cacheGet's generic result is returned straight to the caller.
   */
  enum TipSuggestionField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    name(BasicExtractionStrategy.instance(String.class)),
    percentage(BasicExtractionStrategy.instance(Long.class)),
    amount(BasicExtractionStrategy.instance(Long.class)),
    flatTip(BasicExtractionStrategy.instance(Boolean.class)),
    isEnabled(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy strategy;

    /**
     * Runs once per constant when the enum class initialises; any constant added later must pass
     * the strategy its getter relies on.
     */
    TipSuggestionField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * One client per record, bound to this instance. Field initialisers run before any constructor
   * body, so the payload constructor can hand it JSON at once.
   */
  private final GenericClient<TipSuggestion> client = new GenericClient<TipSuggestion>(this);

  /**
   * Gives the GenericParcelable superclass the same client that the getters read and that CREATOR
   * fills when a parcel is restored.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public TipSuggestion() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public TipSuggestion(JSONObject payload) {
    // The no-arg constructor body is empty, so this call adds nothing beyond the client field
    // already set up.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  /**
   * Reads go through cacheGet keyed by the field constant; the return type comes from the
   * constant's String strategy.
   */
  public final String getId() {
    return client.cacheGet(TipSuggestionField.id);
  }

  /**
   * Setters return the client's result typed as TipSuggestion, so calls such as setName then
   * setIsEnabled can be chained on one expression.
   */
  public final TipSuggestion setId(String value) {
    return client.setOther(value, TipSuggestionField.id);
  }

  public final String getName() {
    return client.cacheGet(TipSuggestionField.name);
  }

  public final TipSuggestion setName(String value) {
    return client.setOther(value, TipSuggestionField.name);
  }

  /**
   * Boxed Long, so unboxing a null result into a long throws NullPointerException. Nothing in this
   * class ties flatTip to which of percentage or amount is filled; the two are stored under
   * separate keys.
   */
  public final Long getPercentage() {
    return client.cacheGet(TipSuggestionField.percentage);
  }

  public final TipSuggestion setPercentage(Long value) {
    return client.setOther(value, TipSuggestionField.percentage);
  }

  public final Long getAmount() {
    return client.cacheGet(TipSuggestionField.amount);
  }

  public final TipSuggestion setAmount(Long value) {
    return client.setOther(value, TipSuggestionField.amount);
  }

  /**
   * Boxed Boolean; a caller testing it in an if statement must handle null first, or unboxing
   * throws.
   */
  public final Boolean getFlatTip() {
    return client.cacheGet(TipSuggestionField.flatTip);
  }

  public final TipSuggestion setFlatTip(Boolean value) {
    return client.setOther(value, TipSuggestionField.flatTip);
  }

  public final Boolean getIsEnabled() {
    return client.cacheGet(TipSuggestionField.isEnabled);
  }

  public final TipSuggestion setIsEnabled(Boolean value) {
    return client.setOther(value, TipSuggestionField.isEnabled);
  }

  /**
   * Performs no checks, so any mix of fields passes, including an empty record.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<TipSuggestion> CREATOR = new Parcelable.Creator<TipSuggestion>() {
    @Override
    public TipSuggestion createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      TipSuggestion temp = new TipSuggestion(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the class loader of this anonymous creator class, while the change
      // log after it is read with no explicit loader.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // Parcelable contract: returns an array of the given size with every slot null, for example
    // three nulls for size 3.
    @Override
    public TipSuggestion[] newArray(int size) {
      return new TipSuggestion[size];
    }
  };

  /**
   * Rebuilds a TipSuggestion by passing the JSONObject to the payload constructor; getCreatedClass
   * lets generic code learn the type without an instance.
   */
  public static final JSONifiable.Creator<TipSuggestion> JSON_CREATOR = new JSONifiable.Creator<TipSuggestion>() {
    @Override
    public TipSuggestion create(JSONObject in) {
      return new TipSuggestion(in);
    }

    @Override
    public Class<TipSuggestion> getCreatedClass() {
      return TipSuggestion.class;
    }
  };
}
