/*
 * Wraps a modifier group as a JSON object with no typed accessors, because ModifierGroupField has
 * no constants and getJSONObject is the only way to the data. The client field, a GenericClient
 * built with this, is the only state and serves JSON access, parceling through CREATOR and
 * building through JSON_CREATOR. validate performs no checks.
 */
package com.calvotro.sdk.v3.inventory;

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
 * A merchant's ModifierGroup record, kept as received.
 */
public class ModifierGroup extends GenericParcelable implements JSONifiable, Validator {

  enum ModifierGroupField implements ExtractionStrategyEnum {

    /**
     * The semicolon closes an empty constant list; a constant added here must pass an
     * ExtractionStrategy.
     */
    ;

    private final ExtractionStrategy strategy;

    ModifierGroupField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Field-initialized, so it is ready before any constructor body runs.
   */
  private final GenericClient<ModifierGroup> client = new GenericClient<ModifierGroup>(this);

  /**
   * Exposes to GenericParcelable the same client used for JSON access.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public ModifierGroup() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public ModifierGroup(JSONObject payload) {
    // Runs the no-arg constructor, then attaches the payload to the already built client.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * No rules are checked, so it never throws.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<ModifierGroup> CREATOR = new Parcelable.Creator<ModifierGroup>() {
    @Override
    public ModifierGroup createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      ModifierGroup temp = new ModifierGroup(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the anonymous Creator's class loader; the change log is
      // read next with none given, in the same order as written.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(2) returns two null slots.
    @Override
    public ModifierGroup[] newArray(int size) {
      return new ModifierGroup[size];
    }
  };

  /**
   * Builds a ModifierGroup from a JSONObject and reports its class.
   */
  public static final JSONifiable.Creator<ModifierGroup> JSON_CREATOR = new JSONifiable.Creator<ModifierGroup>() {
    @Override
    public ModifierGroup create(JSONObject in) {
      return new ModifierGroup(in);
    }

    @Override
    public Class<ModifierGroup> getCreatedClass() {
      return ModifierGroup.class;
    }
  };
}
