/*
 * Holds one scan error as a JSON object behind a GenericClient, with four fields: errorCode,
 * message, severity and a nested payment, each named by a ScanErrorField constant that carries its
 * extraction strategy. Getters read through client.cacheGet. Setters write through setOther, or
 * through setRecord for the nested payment, and return a ScanError so calls can be chained.
 * CREATOR rebuilds an instance from a parcel, and JSON_CREATOR wraps a bare JSONObject.
 */
package com.calvotro.sdk.v3.payment.client.model;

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

/**
 * An error reported to a listener: its code, message and severity, and the payment it ended, if any.
 */
public class ScanError extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant pairs a field with its strategy: errorCode and severity are enums of the given
   * class, message is a plain String, and payment is a nested record given Payment's JSON_CREATOR.
   */
  enum ScanErrorField implements ExtractionStrategyEnum {
    errorCode(EnumExtractionStrategy.instance(CardErrorCode.class)),
    message(BasicExtractionStrategy.instance(String.class)),
    severity(EnumExtractionStrategy.instance(ErrorSeverity.class)),
    payment(RecordExtractionStrategy.instance(com.calvotro.sdk.v3.payments.Payment.JSON_CREATOR)),
    ;

    private final ExtractionStrategy strategy;

    ScanErrorField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * This is the object's only state. It is a final field initializer, so it exists before any
   * constructor body runs, and the JSONObject constructor can hand it the payload at once.
   */
  private final GenericClient<ScanError> client = new GenericClient<ScanError>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public ScanError() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public ScanError(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final CardErrorCode getErrorCode() {
    return client.cacheGet(ScanErrorField.errorCode);
  }

  public final ScanError setErrorCode(CardErrorCode value) {
    return client.setOther(value, ScanErrorField.errorCode);
  }

  public final String getMessage() {
    return client.cacheGet(ScanErrorField.message);
  }

  public final ScanError setMessage(String value) {
    return client.setOther(value, ScanErrorField.message);
  }

  public final ErrorSeverity getSeverity() {
    return client.cacheGet(ScanErrorField.severity);
  }

  public final ScanError setSeverity(ErrorSeverity value) {
    return client.setOther(value, ScanErrorField.severity);
  }

  public final com.calvotro.sdk.v3.payments.Payment getPayment() {
    return client.cacheGet(ScanErrorField.payment);
  }

  /**
   * Uses setRecord rather than setOther because payment is the one nested record here, matching
   * the RecordExtractionStrategy on its constant.
   */
  public final ScanError setPayment(com.calvotro.sdk.v3.payments.Payment value) {
    return client.setRecord(value, ScanErrorField.payment);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<ScanError> CREATOR = new Parcelable.Creator<ScanError>() {
    @Override
    public ScanError createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      ScanError temp = new ScanError(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside this anonymous class, getClass() is the creator's own class, and its loader is used
      // to unmarshal the bundle's values; the change log that follows is read with readBundle()
      // and no loader.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public ScanError[] newArray(int size) {
      return new ScanError[size];
    }
  };

  public static final JSONifiable.Creator<ScanError> JSON_CREATOR = new JSONifiable.Creator<ScanError>() {
    @Override
    public ScanError create(JSONObject in) {
      return new ScanError(in);
    }

    @Override
    public Class<ScanError> getCreatedClass() {
      return ScanError.class;
    }
  };
}
