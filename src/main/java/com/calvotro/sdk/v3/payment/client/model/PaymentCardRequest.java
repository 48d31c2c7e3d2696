/*
 * Request model that carries card details and a binInfoType, stored in a GenericClient rather than
 * in Java fields. Card details go in through setRecord, whose key has a record strategy built from
 * PaymentRequestCardDetails.JSON_CREATOR. binInfoType goes in through setOther, whose key has an
 * enum strategy. Restoring from a parcel rebuilds the object from the wrapped JSON and then sets
 * the value and change-log bundles on the client.
 */
package com.calvotro.sdk.v3.payment.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.EnumExtractionStrategy;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.extractors.RecordExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;
import com.calvotro.sdk.v3.pay.PaymentRequestCardDetails;

import org.json.JSONObject;

/**
 * Parcelable model whose fields live in the GenericClient and are addressed through the keys in
 * PaymentCardRequestField.
 */
public class PaymentCardRequest extends GenericParcelable implements JSONifiable, Validator {
  public static final Parcelable.Creator<PaymentCardRequest> CREATOR;
  
  private final GenericClient<PaymentCardRequest> client = new GenericClient<>(this);
  
  static {
    // JSON creator is instantiated but not kept
    new JSONifiable.Creator<PaymentCardRequest>() {
        @Override
        public Class<PaymentCardRequest> getCreatedClass() {
          return PaymentCardRequest.class;
        }
        
        @Override
        public PaymentCardRequest create(JSONObject jsonObject) {
          return new PaymentCardRequest(jsonObject);
        }
      };
    CREATOR = new Parcelable.Creator<PaymentCardRequest>() {
        @Override
        public PaymentCardRequest createFromParcel(Parcel parcel) {
          // Reads follow the order in which the parcel was written: JSON wrapper, then value
          // bundle, then change-log bundle, which uses no class loader.
          PaymentCardRequest cardRequest = new PaymentCardRequest(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(parcel).unwrap());
          cardRequest.client.setBundle(parcel.readBundle(getClass().getClassLoader()));
          cardRequest.client.setChangeLog(parcel.readBundle());
          return cardRequest;
        }
        
        @Override
        public PaymentCardRequest[] newArray(int size) {
          return new PaymentCardRequest[size];
        }
      };
  }
  
  public PaymentCardRequest() {}
  
  public PaymentCardRequest(JSONObject jsonObject) {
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
   * Uses setRecord rather than setOther because this key stores a record through
   * RecordExtractionStrategy.
   */
  public final PaymentCardRequest setCardDetails(PaymentRequestCardDetails cardDetails) {
    return this.client.setRecord(cardDetails, PaymentCardRequestField.cardDetails);
  }
  
  public final PaymentCardRequest setBinInfoType(BinInfoType binInfoType) {
    return this.client.setOther(binInfoType, PaymentCardRequestField.binInfoType);
  }
  
  /**
   * The cast matches the record strategy tied to the cardDetails key.
   */
  public final PaymentRequestCardDetails getCardDetails() {
    return (PaymentRequestCardDetails)this.client.cacheGet(PaymentCardRequestField.cardDetails);
  }
  
  @Override
  public void validate() {}
  
  enum PaymentCardRequestField implements ExtractionStrategyEnum {
    /**
     * JSON_CREATOR lets the strategy build a PaymentRequestCardDetails from its JSON form.
     */
    cardDetails(RecordExtractionStrategy.instance(PaymentRequestCardDetails.JSON_CREATOR)),
    /**
     * The enum strategy is bound to BinInfoType, so the stored value maps to a constant of that
     * enum.
     */
    binInfoType(EnumExtractionStrategy.instance(BinInfoType.class));
    
    private final ExtractionStrategy strategy;
    
    PaymentCardRequestField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }
    
    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return this.strategy;
    }
  }
}
