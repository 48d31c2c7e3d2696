/*
 * Holds a card read request as a JSON object behind a GenericClient with one field, timeout, which
 * is read and written through its TransactionRequestField constant. setTimeout returns a
 * TransactionRequest, so it can be chained after construction. CREATOR and JSON_CREATOR rebuild an
 * instance from a parcel or from a bare JSONObject.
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

/**
 * Asks the reader to read a card; the timeout is in seconds.
 */
public class TransactionRequest extends GenericParcelable implements JSONifiable, Validator {

  enum TransactionRequestField implements ExtractionStrategyEnum {
    /**
     * The field is typed Integer, not int, so setTimeout(null) compiles, and the getter's result
     * needs a null check before unboxing. For example, setTimeout(30) asks for a 30 second wait,
     * since the class comment gives the unit as seconds.
     */
    timeout(BasicExtractionStrategy.instance(Integer.class)),
    ;

    private final ExtractionStrategy strategy;

    TransactionRequestField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  private final GenericClient<TransactionRequest> client = new GenericClient<TransactionRequest>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public TransactionRequest() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public TransactionRequest(JSONObject payload) {
    // this() runs the empty constructor. The client already exists from its field initializer, so
    // setJsonObject can be called on it right away.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final Integer getTimeout() {
    return client.cacheGet(TransactionRequestField.timeout);
  }

  public final TransactionRequest setTimeout(Integer value) {
    return client.setOther(value, TransactionRequestField.timeout);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<TransactionRequest> CREATOR = new Parcelable.Creator<TransactionRequest>() {
    @Override
    public TransactionRequest createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      TransactionRequest temp = new TransactionRequest(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public TransactionRequest[] newArray(int size) {
      // newArray(3) yields an array of three null slots for Parcel to fill.
      return new TransactionRequest[size];
    }
  };

  public static final JSONifiable.Creator<TransactionRequest> JSON_CREATOR = new JSONifiable.Creator<TransactionRequest>() {
    @Override
    public TransactionRequest create(JSONObject in) {
      return new TransactionRequest(in);
    }

    @Override
    public Class<TransactionRequest> getCreatedClass() {
      return TransactionRequest.class;
    }
  };
}
