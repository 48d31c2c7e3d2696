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
 * CardRequestField.
 */
public class CardRequest extends GenericParcelable implements JSONifiable, Validator {
  public static final Parcelable.Creator<CardRequest> CREATOR;
  
  private final GenericClient<CardRequest> client = new GenericClient<>(this);
  
  static {
    // JSON creator is instantiated but not kept
    new JSONifiable.Creator<CardRequest>() {
        @Override
        public Class<CardRequest> getCreatedClass() {
          return CardRequest.class;
        }
        
        @Override
        public CardRequest create(JSONObject jsonObject) {
          return new CardRequest(jsonObject);
        }
      };
    CREATOR = new Parcelable.Creator<CardRequest>() {
        @Override
        public CardRequest createFromParcel(Parcel parcel) {
          // Read order is fixed: the wrapped JSON object first, then the bundle, then the
          // change-log bundle. Any other order hands each value the wrong data.
          CardRequest cardRequest = new CardRequest(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(parcel).unwrap());
          // The bundle is read with the creator class's loader so the parcelables inside it can be
          // instantiated.
          cardRequest.client.setBundle(parcel.readBundle(getClass().getClassLoader()));
          cardRequest.client.setChangeLog(parcel.readBundle());
          return cardRequest;
        }
        
        @Override
        public CardRequest[] newArray(int size) {
          return new CardRequest[size];
        }
      };
  }
  
  public CardRequest() {}
  
  public CardRequest(JSONObject jsonObject) {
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
  
  public final CardRequest setCardDetails(PaymentRequestCardDetails cardDetails) {
    return this.client.setRecord(cardDetails, CardRequestField.cardDetails);
  }
  
  public final CardRequest setBinInfoType(BinInfoType binInfoType) {
    return this.client.setOther(binInfoType, CardRequestField.binInfoType);
  }
  
  public final PaymentRequestCardDetails getCardDetails() {
    // The cast matches the record strategy built from the PaymentRequestCardDetails creator for
    // this field.
    return (PaymentRequestCardDetails)this.client.cacheGet(CardRequestField.cardDetails);
  }
  
  @Override
  public void validate() {}
  
  enum CardRequestField implements ExtractionStrategyEnum {
    cardDetails(RecordExtractionStrategy.instance(PaymentRequestCardDetails.JSON_CREATOR)),
    /**
     * Each field's strategy decides how its stored value is turned back into a typed one;
     * binInfoType is extracted as a BinInfoType enum.
     */
    binInfoType(EnumExtractionStrategy.instance(BinInfoType.class));
    
    private final ExtractionStrategy strategy;
    
    CardRequestField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }
    
    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return this.strategy;
    }
  }
}
