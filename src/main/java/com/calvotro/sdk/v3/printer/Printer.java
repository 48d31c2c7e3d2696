package com.calvotro.sdk.v3.printer;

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
 * A merchant's Printer record, kept as received.
 */
public class Printer extends GenericParcelable implements JSONifiable, Validator {

  enum PrinterField implements ExtractionStrategyEnum {

    ;

    private final ExtractionStrategy strategy;

    PrinterField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  private final GenericClient<Printer> client = new GenericClient<Printer>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Printer() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Printer(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Printer> CREATOR = new Parcelable.Creator<Printer>() {
    @Override
    public Printer createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Printer temp = new Printer(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public Printer[] newArray(int size) {
      return new Printer[size];
    }
  };

  public static final JSONifiable.Creator<Printer> JSON_CREATOR = new JSONifiable.Creator<Printer>() {
    @Override
    public Printer create(JSONObject in) {
      return new Printer(in);
    }

    @Override
    public Class<Printer> getCreatedClass() {
      return Printer.class;
    }
  };
}
