/*
 * Wraps an inventory tag as a JSON object without typed accessors: TagField declares no constants,
 * so getJSONObject is the only way in. The shared GenericClient is the sole state and serves JSON
 * access, parceling and JSON building. validate performs no checks.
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
 * A merchant's Tag record, kept as received.
 */
public class Tag extends GenericParcelable implements JSONifiable, Validator {

  enum TagField implements ExtractionStrategyEnum {

    /**
     * The constant list is empty; any constant added must pass an ExtractionStrategy to the
     * constructor below.
     */
    ;

    private final ExtractionStrategy strategy;

    TagField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Created at field time with this, so the JSON constructor can use it at once.
   */
  private final GenericClient<Tag> client = new GenericClient<Tag>(this);

  /**
   * Hands GenericParcelable the same client.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Tag() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Tag(JSONObject payload) {
    // this() runs first, so the client exists before setJsonObject.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Never throws, as no checks are made.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
    @Override
    public Tag createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Tag temp = new Tag(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the Creator's class loader and the change log with none
      // given; they must be read in this order.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(4) gives four null slots.
    @Override
    public Tag[] newArray(int size) {
      return new Tag[size];
    }
  };

  /**
   * Builds a Tag from a JSONObject and names Tag as the result class.
   */
  public static final JSONifiable.Creator<Tag> JSON_CREATOR = new JSONifiable.Creator<Tag>() {
    @Override
    public Tag create(JSONObject in) {
      return new Tag(in);
    }

    @Override
    public Class<Tag> getCreatedClass() {
      return Tag.class;
    }
  };
}
