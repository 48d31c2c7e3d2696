/*
 * Holds one terminal management action as a JSON-backed record whose state lives in a
 * GenericClient bound to this object. Each getter and setter passes a field constant to that
 * client, and the constant carries the extraction strategy that reads the stored value as a String
 * or as one of the two enums. The JSON constructor, the parcel creator and the accessors all work
 * on that one client. Setters return the client's setOther result typed as ManagementPlanData, and
 * validate accepts any state.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.BasicExtractionStrategy;
import com.calvotro.sdk.extractors.EnumExtractionStrategy;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

/**
 * One action of a terminal management plan: the data set it concerns and what to do with it.
 */
public class ManagementPlanData extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant pairs a field with the strategy the client reads it by: two plain strings and
   * two enum lookups, fixed once when the enum is loaded and shared by every instance.
   */
  enum ManagementPlanDataField implements ExtractionStrategyEnum {
    datasetName(BasicExtractionStrategy.instance(String.class)),
    datasetVersion(BasicExtractionStrategy.instance(String.class)),
    datasetType(EnumExtractionStrategy.instance(ManagementPlanDataType.class)),
    actionType(EnumExtractionStrategy.instance(ManagementPlanActionType.class)),
    ;

    private final ExtractionStrategy strategy;

    ManagementPlanDataField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * One client per instance, created with this object, so the accessors and both creators act on
   * the same backing state.
   */
  private final GenericClient<ManagementPlanData> client = new GenericClient<ManagementPlanData>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public ManagementPlanData() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public ManagementPlanData(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getDatasetName() {
    return client.cacheGet(ManagementPlanDataField.datasetName);
  }

  public final ManagementPlanData setDatasetName(String value) {
    return client.setOther(value, ManagementPlanDataField.datasetName);
  }

  public final String getDatasetVersion() {
    return client.cacheGet(ManagementPlanDataField.datasetVersion);
  }

  public final ManagementPlanData setDatasetVersion(String value) {
    return client.setOther(value, ManagementPlanDataField.datasetVersion);
  }

  /**
   * The stored value is turned into a ManagementPlanDataType through the enum strategy declared
   * for datasetType.
   */
  public final ManagementPlanDataType getDatasetType() {
    return client.cacheGet(ManagementPlanDataField.datasetType);
  }

  public final ManagementPlanData setDatasetType(ManagementPlanDataType value) {
    return client.setOther(value, ManagementPlanDataField.datasetType);
  }

  public final ManagementPlanActionType getActionType() {
    return client.cacheGet(ManagementPlanDataField.actionType);
  }

  public final ManagementPlanData setActionType(ManagementPlanActionType value) {
    return client.setOther(value, ManagementPlanDataField.actionType);
  }

  /**
   * Nothing is checked, so every combination of fields passes, including one with none set.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<ManagementPlanData> CREATOR = new Parcelable.Creator<ManagementPlanData>() {
    @Override
    public ManagementPlanData createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      ManagementPlanData temp = new ManagementPlanData(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator, getClass() is the creator's own class, and its loader is
      // used to unparcel the bundle's values; the change log is read without one.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public ManagementPlanData[] newArray(int size) {
      return new ManagementPlanData[size];
    }
  };

  /**
   * The JSON counterpart of CREATOR: it builds through the JSON constructor and reports
   * ManagementPlanData as the class it makes.
   */
  public static final JSONifiable.Creator<ManagementPlanData> jsonCreator = new JSONifiable.Creator<ManagementPlanData>() {
    @Override
    public ManagementPlanData create(JSONObject in) {
      return new ManagementPlanData(in);
    }

    @Override
    public Class<ManagementPlanData> getCreatedClass() {
      return ManagementPlanData.class;
    }
  };
}
