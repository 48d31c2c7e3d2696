/*
 * Record holding a single id field, backed by a JSON object in its GenericClient; the getter and
 * setter go through the client, validate imposes no rule, and parcels carry the JSON text followed
 * by the bundle and change log.
 */
package com.calvotro.sdk.v3.base;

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
 * A reference to another record by its id.
 */
public class Reference extends GenericParcelable implements JSONifiable, Validator {

  enum ReferenceField implements ExtractionStrategyEnum {
    /**
     * The id strategy reads the stored value back as a String.
     */
    id(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    ReferenceField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Bound to this record at construction; getGenericClient hands it to GenericParcelable.
   */
  private final GenericClient<Reference> client = new GenericClient<Reference>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Reference() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Reference(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getId() {
    // Reads through the client's cache, using the id field's strategy to turn the stored JSON
    // value into a String.
    return client.cacheGet(ReferenceField.id);
  }

  public final Reference setId(String value) {
    // Writes through the client and returns the client's result typed as Reference.
    return client.setOther(value, ReferenceField.id);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Reference> CREATOR = new Parcelable.Creator<Reference>() {
    @Override
    public Reference createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Reference temp = new Reference(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // getClass() here is the anonymous creator's class; its loader unmarshals the bundle, while
      // the change log is read with no loader.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public Reference[] newArray(int size) {
      return new Reference[size];
    }
  };

  /**
   * Used by the record extraction strategies to rebuild a Reference nested in another record's
   * JSON.
   */
  public static final JSONifiable.Creator<Reference> JSON_CREATOR = new JSONifiable.Creator<Reference>() {
    @Override
    public Reference create(JSONObject in) {
      return new Reference(in);
    }

    @Override
    public Class<Reference> getCreatedClass() {
      return Reference.class;
    }
  };
}
