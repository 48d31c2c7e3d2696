/*
 * A terminal management action response that keeps its fields in a GenericClient and exposes four
 * typed properties: a result enum, additional info text, a created time and a nested
 * ManagementPlanData action. Getters read through client.cacheGet with a ResponseKey constant and
 * cast the value; setters write through the client and return this type, so calls can be chained.
 * Instances come from JSON text, a JSONObject, the no-arg constructor, or a Parcel through
 * CREATOR, which restores the JSON and then two bundles.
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
import com.calvotro.sdk.extractors.RecordExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

public class TerminalManagementActionResponse extends GenericParcelable implements JSONifiable, Validator {
  public static final Parcelable.Creator<TerminalManagementActionResponse> CREATOR = new Parcelable.Creator<TerminalManagementActionResponse>() {
    @Override
    public final TerminalManagementActionResponse[] newArray(int size) {
      return new TerminalManagementActionResponse[size];
    }
    
    @Override
    public final TerminalManagementActionResponse createFromParcel(Parcel in) {
      // Parcel reads happen in sequence, so the JSON wrapper must come before the two bundles, and
      // the bundle before the change log.
      TerminalManagementActionResponse terminalManagementActionResponse = new TerminalManagementActionResponse(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      terminalManagementActionResponse.client.setBundle(in.readBundle(getClass().getClassLoader()));
      terminalManagementActionResponse.client.setChangeLog(in.readBundle());
      return terminalManagementActionResponse;
    }
  };
  
  private final GenericClient<TerminalManagementActionResponse> client = new GenericClient<TerminalManagementActionResponse>(this);
  
  // The JSON creator is built here but not kept in a field.
  static {
    new JSONifiable.Creator<TerminalManagementActionResponse>() {
      @Override
      public final Class<TerminalManagementActionResponse> getCreatedClass() {
        return TerminalManagementActionResponse.class;
      }
      
      @Override
      public final TerminalManagementActionResponse create(JSONObject json) {
        return new TerminalManagementActionResponse(json);
      }
    };
  }
  
  public TerminalManagementActionResponse() {}
  
  @Override
  protected GenericClient getGenericClient() {
    return this.client;
  }
  
  /**
   * Hands raw JSON text to the client for parsing; the constructor is declared to throw
   * IllegalArgumentException.
   */
  public TerminalManagementActionResponse(String json) throws IllegalArgumentException {
    this();
    this.client.initJsonObject(json);
  }
  
  public TerminalManagementActionResponse(JSONObject jsonObject) {
    this();
    this.client.setJsonObject(jsonObject);
  }
  
  @Override
  public JSONObject getJSONObject() {
    return this.client.getJSONObject();
  }
  
  public final TerminalManagementActionResult getResult() {
    // The cast throws ClassCastException if the value returned is not a
    // TerminalManagementActionResult.
    return (TerminalManagementActionResult)this.client.cacheGet(ResponseKey.result);
  }
  
  public final TerminalManagementActionResponse setResult(TerminalManagementActionResult result) {
    return this.client.setOther(result, ResponseKey.result);
  }
  
  public final String getAdditionalInfo() {
    return (String)this.client.cacheGet(ResponseKey.additionalInfo);
  }
  
  public final TerminalManagementActionResponse setAdditionalInfo(String additionalInfo) {
    return this.client.setOther(additionalInfo, ResponseKey.additionalInfo);
  }
  
  public final Long getCreatedTime() {
    return (Long)this.client.cacheGet(ResponseKey.createdTime);
  }
  
  public final TerminalManagementActionResponse setCreatedTime(Long createdTime) {
    return this.client.setOther(createdTime, ResponseKey.createdTime);
  }
  
  public final ManagementPlanData getAction() {
    return (ManagementPlanData)this.client.cacheGet(ResponseKey.action);
  }
  
  public final TerminalManagementActionResponse setAction(ManagementPlanData action) {
    // The action is a nested record, so it is stored through setRecord rather than setOther,
    // matching the record strategy on ResponseKey.action.
    return this.client.setRecord(action, ResponseKey.action);
  }
  
  @Override
  public void validate() {}
  
  /**
   * Each constant pairs a property with the extraction strategy for its value; the getters and
   * setters above pass these constants to the client.
   */
  static enum ResponseKey implements ExtractionStrategyEnum {
    /**
     * Result values are handled as TerminalManagementActionResult enum constants.
     */
    result(EnumExtractionStrategy.instance(TerminalManagementActionResult.class)),
    additionalInfo(BasicExtractionStrategy.instance(String.class)),
    createdTime(BasicExtractionStrategy.instance(Long.class)),
    /**
     * Nested action records are rebuilt through ManagementPlanData.jsonCreator.
     */
    action(RecordExtractionStrategy.instance(ManagementPlanData.jsonCreator));
    
    private final ExtractionStrategy extractionStrategy;
    
    ResponseKey(ExtractionStrategy extractionStrategy) {
      this.extractionStrategy = extractionStrategy;
    }
    
    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return this.extractionStrategy;
    }
  }
}
