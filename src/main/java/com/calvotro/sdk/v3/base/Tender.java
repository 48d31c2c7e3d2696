/*
 * Tender record with eight fields: four String fields and four Boolean flags. Each getter reads
 * through the GenericClient's cache with its field's strategy and each setter writes through the
 * same client, so the backing JSON object is the only state. validate imposes no rule, and parcels
 * carry the JSON text followed by the bundle and change log.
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
 * A way of paying that a merchant accepts.
 */
public class Tender extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant pairs a field with a strategy; String fields read back as String and flags as
   * Boolean.
   */
  enum TenderField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    label(BasicExtractionStrategy.instance(String.class)),
    labelKey(BasicExtractionStrategy.instance(String.class)),
    enabled(BasicExtractionStrategy.instance(Boolean.class)),
    visible(BasicExtractionStrategy.instance(Boolean.class)),
    editable(BasicExtractionStrategy.instance(Boolean.class)),
    opensCashDrawer(BasicExtractionStrategy.instance(Boolean.class)),
    instructions(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    TenderField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * One client per record, bound to it at construction and exposed to GenericParcelable.
   */
  private final GenericClient<Tender> client = new GenericClient<Tender>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Tender() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Tender(JSONObject payload) {
    this();
    // Field initializers run before this line, so the client already exists when the payload is
    // set.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getId() {
    // Every getter in this class follows this pattern: a cached read keyed by the field constant.
    return client.cacheGet(TenderField.id);
  }

  public final Tender setId(String value) {
    return client.setOther(value, TenderField.id);
  }

  public final String getLabel() {
    return client.cacheGet(TenderField.label);
  }

  public final Tender setLabel(String value) {
    return client.setOther(value, TenderField.label);
  }

  public final String getLabelKey() {
    return client.cacheGet(TenderField.labelKey);
  }

  public final Tender setLabelKey(String value) {
    return client.setOther(value, TenderField.labelKey);
  }

  /**
   * Boolean, not boolean, so a null from the client reaches the caller; unboxing it into a
   * primitive throws NullPointerException.
   */
  public final Boolean getEnabled() {
    return client.cacheGet(TenderField.enabled);
  }

  /**
   * Accepts null as well as true or false; what null does to the stored field is decided by
   * setOther.
   */
  public final Tender setEnabled(Boolean value) {
    return client.setOther(value, TenderField.enabled);
  }

  public final Boolean getVisible() {
    return client.cacheGet(TenderField.visible);
  }

  public final Tender setVisible(Boolean value) {
    return client.setOther(value, TenderField.visible);
  }

  public final Boolean getEditable() {
    return client.cacheGet(TenderField.editable);
  }

  public final Tender setEditable(Boolean value) {
    return client.setOther(value, TenderField.editable);
  }

  public final Boolean getOpensCashDrawer() {
    return client.cacheGet(TenderField.opensCashDrawer);
  }

  public final Tender setOpensCashDrawer(Boolean value) {
    return client.setOther(value, TenderField.opensCashDrawer);
  }

  public final String getInstructions() {
    return client.cacheGet(TenderField.instructions);
  }

  public final Tender setInstructions(String value) {
    return client.setOther(value, TenderField.instructions);
  }

  /**
   * No rules, so validate never throws for a Tender.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Tender> CREATOR = new Parcelable.Creator<Tender>() {
    @Override
    public Tender createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Tender temp = new Tender(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // getClass() is the anonymous creator's class; its loader unmarshals the bundle, while the
      // change log is read with no loader.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public Tender[] newArray(int size) {
      return new Tender[size];
    }
  };

  /**
   * Used by the record extraction strategies to rebuild a Tender nested in another record,
   * including each element of a stored elements list.
   */
  public static final JSONifiable.Creator<Tender> JSON_CREATOR = new JSONifiable.Creator<Tender>() {
    @Override
    public Tender create(JSONObject in) {
      return new Tender(in);
    }

    @Override
    public Class<Tender> getCreatedClass() {
      return Tender.class;
    }
  };
}
