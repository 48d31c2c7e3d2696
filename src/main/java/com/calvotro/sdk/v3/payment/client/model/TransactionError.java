/*
 * Holds a transaction error as a JSON object behind a GenericClient, with three fields, message,
 * severity and code, each named by a TransactionErrorField constant. Getters read through
 * client.cacheGet, and the writers go through setOther and return a TransactionError for chaining.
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
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

/**
 * An error shown to the client of a transaction or a reader session: its message, severity and
 * cause.
 */
public class TransactionError extends GenericParcelable implements JSONifiable, Validator {

  /**
   * message is read as a plain String; severity and code are enums of ErrorSeverity and ErrorCode.
   */
  enum TransactionErrorField implements ExtractionStrategyEnum {
    message(BasicExtractionStrategy.instance(String.class)),
    severity(EnumExtractionStrategy.instance(ErrorSeverity.class)),
    code(EnumExtractionStrategy.instance(ErrorCode.class)),
    ;

    private final ExtractionStrategy strategy;

    TransactionErrorField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  private final GenericClient<TransactionError> client = new GenericClient<TransactionError>(this);

  /**
   * Returns the same final client this class reads and writes through, so the GenericParcelable
   * side works on the state the getters see.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public TransactionError() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public TransactionError(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getMessage() {
    return client.cacheGet(TransactionErrorField.message);
  }

  public final TransactionError setMessage(String value) {
    return client.setOther(value, TransactionErrorField.message);
  }

  public final ErrorSeverity getSeverity() {
    return client.cacheGet(TransactionErrorField.severity);
  }

  public final TransactionError setSeverity(ErrorSeverity value) {
    return client.setOther(value, TransactionErrorField.severity);
  }

  public final ErrorCode getCode() {
    return client.cacheGet(TransactionErrorField.code);
  }

  /**
   * This is the writer for code. Unlike the other fields it is named withCode, yet it stores the
   * value through setOther just as setMessage and setSeverity do.
   */
  public final TransactionError withCode(ErrorCode value) {
    return client.setOther(value, TransactionErrorField.code);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<TransactionError> CREATOR = new Parcelable.Creator<TransactionError>() {
    @Override
    public TransactionError createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      TransactionError temp = new TransactionError(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public TransactionError[] newArray(int size) {
      return new TransactionError[size];
    }
  };

  /**
   * Lets generic code turn a JSONObject into a TransactionError. getCreatedClass supplies the
   * target type at run time, which the creator's generic type argument alone cannot.
   */
  public static final JSONifiable.Creator<TransactionError> JSON_CREATOR = new JSONifiable.Creator<TransactionError>() {
    @Override
    public TransactionError create(JSONObject in) {
      return new TransactionError(in);
    }

    @Override
    public Class<TransactionError> getCreatedClass() {
      return TransactionError.class;
    }
  };
}
