/*
 * Wraps an identity document as a JSON-backed record with two String entries, type and number,
 * read and written through a shared GenericClient. Each accessor passes an IdentityDocumentField
 * constant whose strategy tells the client the value's Java type. The same client backs
 * getJSONObject, parceling through CREATOR and building from JSON through JSON_CREATOR. validate
 * performs no checks.
 */
package com.calvotro.sdk.v3.customers;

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
 * An identity document shown by the customer.
 */
public class IdentityDocument extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Both constants use a String strategy, matching the String returned by getType and getNumber.
   */
  enum IdentityDocumentField implements ExtractionStrategyEnum {
    type(BasicExtractionStrategy.instance(String.class)),
    number(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    IdentityDocumentField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Created in the field initializer, so it is ready before the JSON constructor attaches its
   * payload.
   */
  private final GenericClient<IdentityDocument> client = new GenericClient<IdentityDocument>(this);

  /**
   * Gives GenericParcelable the same client the accessors use.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public IdentityDocument() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public IdentityDocument(JSONObject payload) {
    // Runs the no-arg constructor first, so the client exists when setJsonObject is called.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getType() {
    return client.cacheGet(IdentityDocumentField.type);
  }

  /**
   * Returns the result of client.setOther typed as IdentityDocument, not void.
   */
  public final IdentityDocument setType(String value) {
    return client.setOther(value, IdentityDocumentField.type);
  }

  public final String getNumber() {
    return client.cacheGet(IdentityDocumentField.number);
  }

  public final IdentityDocument setNumber(String value) {
    return client.setOther(value, IdentityDocumentField.number);
  }

  /**
   * No checks are made, so a document with null or empty type or number passes.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<IdentityDocument> CREATOR = new Parcelable.Creator<IdentityDocument>() {
    @Override
    public IdentityDocument createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      IdentityDocument temp = new IdentityDocument(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle is read with the anonymous Creator's class loader; the change log after
      // it is read with none given, and the two reads must stay in this order.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(2) gives two null slots, for Parcel code that fills them.
    @Override
    public IdentityDocument[] newArray(int size) {
      return new IdentityDocument[size];
    }
  };

  /**
   * Builds an IdentityDocument straight from a JSONObject and reports the class it builds.
   */
  public static final JSONifiable.Creator<IdentityDocument> JSON_CREATOR = new JSONifiable.Creator<IdentityDocument>() {
    @Override
    public IdentityDocument create(JSONObject in) {
      return new IdentityDocument(in);
    }

    @Override
    public Class<IdentityDocument> getCreatedClass() {
      return IdentityDocument.class;
    }
  };
}
