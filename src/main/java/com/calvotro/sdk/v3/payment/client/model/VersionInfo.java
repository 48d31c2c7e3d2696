/*
 * Holds one version entry of four strings, type, name, version and hash, in a GenericClient owned
 * by the instance. Setters pass each value and its VersionField constant to the client and return
 * the client's result typed as VersionInfo. DeviceInfo2 uses JSON_CREATOR to build each element of
 * its versionInfo list, so instances are created there from JSON. Instances can also be built
 * empty or from a Parcel.
 */
package com.calvotro.sdk.v3.payment.client.model;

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

public class VersionInfo extends GenericParcelable implements JSONifiable, Validator {

  /**
   * All four constants use the same String strategy, so each value is read back as a String.
   */
  enum VersionField implements ExtractionStrategyEnum {
    type(BasicExtractionStrategy.instance(String.class)),
    name(BasicExtractionStrategy.instance(String.class)),
    version(BasicExtractionStrategy.instance(String.class)),
    hash(BasicExtractionStrategy.instance(String.class))
    ;

    private final ExtractionStrategy strategy;

    VersionField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Initialized before any constructor body, which the JSONObject constructor relies on.
   */
  private final GenericClient<VersionInfo> client = new GenericClient<VersionInfo>(this);

  protected GenericClient getGenericClient() {
    return client;
  }

  public VersionInfo() {
  }

  /**
   * Calls this() and then stores the payload in the client; this is the path JSON_CREATOR takes
   * for each list element.
   */
  public VersionInfo(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final VersionInfo setType(String value) {
    return client.setOther(value, VersionField.type);
  }

  public final VersionInfo setName(String value) {
    return client.setOther(value, VersionField.name);
  }

  public final VersionInfo setVersion(String value) {
    return client.setOther(value, VersionField.version);
  }

  public final VersionInfo setHash(String value) {
    return client.setOther(value, VersionField.hash);
  }

  public void validate() {

  }

  public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
    @Override
    public VersionInfo createFromParcel(Parcel in) {
      // Reads the JSON object, then the Bundle, then the change-log Bundle, in the same order the
      // Parcel was written in.
      VersionInfo temp = new VersionInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      temp.getGenericClient().setBundle(in.readBundle(getClass().getClassLoader()));
      temp.getGenericClient().setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public VersionInfo[] newArray(int size) {
      return new VersionInfo[size];
    }
  };

  /**
   * Referenced by the versionInfo strategy in DeviceInfo2; renaming or removing it breaks that
   * list's extraction.
   */
  public static final JSONifiable.Creator<VersionInfo> JSON_CREATOR = new JSONifiable.Creator<VersionInfo>() {
    @Override
    public VersionInfo create(JSONObject in) {
      return new VersionInfo(in);
    }

    @Override
    public Class<VersionInfo> getCreatedClass() {
      return VersionInfo.class;
    }
  };
}
