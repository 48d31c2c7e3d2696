/*
 * Holds the four string fields of an EMV application entry inside a GenericClient and exposes them
 * through typed setters and getters keyed by the nested enum. Setters pass the value and its key
 * to client.setOther. Getters read through client.cacheGet and cast to String, which matches the
 * String strategy that each key declares. Restoring from a parcel takes three reads: the wrapped
 * JSON object first, then two bundles.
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

public class EmvApplicationInfo extends GenericParcelable implements JSONifiable, Validator {
  public static final Parcelable.Creator<EmvApplicationInfo> CREATOR;
  
  /**
   * Sole holder of the object's data. It is built with a reference to this instance, and the
   * accessors, the JSON view and the parcel restore all go through it.
   */
  private final GenericClient<EmvApplicationInfo> client = new GenericClient<>(this);
  
  static {
    // JSON creator is instantiated but not kept
    new JSONifiable.Creator<EmvApplicationInfo>() {
        @Override
        public Class<EmvApplicationInfo> getCreatedClass() {
          return EmvApplicationInfo.class;
        }
        
        @Override
        public EmvApplicationInfo create(JSONObject jsonObject) {
          return new EmvApplicationInfo(jsonObject);
        }
      };
    CREATOR = new Parcelable.Creator<EmvApplicationInfo>() {
        @Override
        public EmvApplicationInfo createFromParcel(Parcel parcel) {
          // Reads must follow the order in which the parcel was written: the JSON wrapper, then
          // the value bundle, then the change-log bundle. Reading them in another order would
          // misalign every later read.
          EmvApplicationInfo emvApplicationInfo = new EmvApplicationInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(parcel).unwrap());
          // getClass() here is the anonymous creator class, so its class loader is used to resolve
          // the classes stored in the bundle.
          emvApplicationInfo.client.setBundle(parcel.readBundle(getClass().getClassLoader()));
          emvApplicationInfo.client.setChangeLog(parcel.readBundle());
          return emvApplicationInfo;
        }
        
        @Override
        public EmvApplicationInfo[] newArray(int size) {
          return new EmvApplicationInfo[size];
        }
      };
  }
  
  public EmvApplicationInfo() {}
  
  /**
   * The parcel creator also goes through this constructor, and it sets the bundles on the client
   * only afterwards.
   */
  public EmvApplicationInfo(JSONObject jsonObject) {
    this();
    this.client.setJsonObject(jsonObject);
  }
  
  @Override
  protected GenericClient getGenericClient() {
    return this.client;
  }
  
  @Override
  public JSONObject getJSONObject() {
    return this.client.getJSONObject();
  }
  
  /**
   * Each setter stores its value through setOther under its own enum key. The EmvApplicationInfo
   * return type lets callers chain setters.
   */
  public final EmvApplicationInfo setLabel(String value) {
    return this.client.setOther(value, EmvApplicationInfoField.label);
  }
  
  public final EmvApplicationInfo setIdentifier(String value) {
    return this.client.setOther(value, EmvApplicationInfoField.identifier);
  }
  
  public final EmvApplicationInfo setAidTerminal(String value) {
    return this.client.setOther(value, EmvApplicationInfoField.aidTerminal);
  }
  
  public final EmvApplicationInfo setTlvData(String value) {
    return this.client.setOther(value, EmvApplicationInfoField.tlvData);
  }
  
  public final String getLabel() {
    // The String cast relies on the key's strategy, which is declared for String.
    return (String)this.client.cacheGet(EmvApplicationInfoField.label);
  }
  
  public final String getIdentifier() {
    return (String)this.client.cacheGet(EmvApplicationInfoField.identifier);
  }
  
  public final String getAidTerminal() {
    return (String)this.client.cacheGet(EmvApplicationInfoField.aidTerminal);
  }
  
  public final String getTlvData() {
    return (String)this.client.cacheGet(EmvApplicationInfoField.tlvData);
  }
  
  @Override
  public void validate() {}
  
  /**
   * Keys for the stored fields. Each constant's name is the field name, and its strategy tells the
   * client how to extract the value; all four use String.
   */
  enum EmvApplicationInfoField implements ExtractionStrategyEnum {
    label(BasicExtractionStrategy.instance(String.class)),
    identifier(BasicExtractionStrategy.instance(String.class)),
    aidTerminal(BasicExtractionStrategy.instance(String.class)),
    tlvData(BasicExtractionStrategy.instance(String.class));
    
    private final ExtractionStrategy strategy;
    
    EmvApplicationInfoField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }
    
    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return this.strategy;
    }
  }
}
