/*
 * Keeps a promotional text and three display flags in a JSON record held by a GenericClient. Each
 * accessor reads or writes one PromotionalMessageField constant through that client. Instances are
 * built empty, from a JSONObject, through JSON_CREATOR, or from a Parcel through CREATOR, which
 * fills the client in a fixed read order.
 */
package com.calvotro.sdk.v3.payments;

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
 * A promotional text and where it is shown.
 */
public class PromotionalMessage extends GenericParcelable implements JSONifiable, Validator {

  /**
   * message is read as String and the three showOn flags as Boolean, each through
   * BasicExtractionStrategy.instance for that class.
   */
  enum PromotionalMessageField implements ExtractionStrategyEnum {
    message(BasicExtractionStrategy.instance(String.class)),
    showOnMerchantReceipt(BasicExtractionStrategy.instance(Boolean.class)),
    showOnCustomerReceipt(BasicExtractionStrategy.instance(Boolean.class)),
    showOnDisplay(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy strategy;

    PromotionalMessageField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * A final client created with this object as owner. Every accessor, both creators and
   * getJSONObject share it.
   */
  private final GenericClient<PromotionalMessage> client = new GenericClient<PromotionalMessage>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public PromotionalMessage() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public PromotionalMessage(JSONObject payload) {
    this();
    // Runs after this(), so the client field already exists when the payload is handed to it.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    // Returns whatever JSONObject the client currently holds, which after the JSON constructor is
    // the payload passed in.
    return client.getJSONObject();
  }

  public final String getMessage() {
    return client.cacheGet(PromotionalMessageField.message);
  }

  public final PromotionalMessage setMessage(String value) {
    return client.setOther(value, PromotionalMessageField.message);
  }

  /**
   * The three flags are independent of each other and of message; nothing here makes one depend on
   * another.
   */
  public final Boolean getShowOnMerchantReceipt() {
    return client.cacheGet(PromotionalMessageField.showOnMerchantReceipt);
  }

  public final PromotionalMessage setShowOnMerchantReceipt(Boolean value) {
    return client.setOther(value, PromotionalMessageField.showOnMerchantReceipt);
  }

  public final Boolean getShowOnCustomerReceipt() {
    return client.cacheGet(PromotionalMessageField.showOnCustomerReceipt);
  }

  public final PromotionalMessage setShowOnCustomerReceipt(Boolean value) {
    return client.setOther(value, PromotionalMessageField.showOnCustomerReceipt);
  }

  public final Boolean getShowOnDisplay() {
    return client.cacheGet(PromotionalMessageField.showOnDisplay);
  }

  public final PromotionalMessage setShowOnDisplay(Boolean value) {
    return client.setOther(value, PromotionalMessageField.showOnDisplay);
  }

  /**
   * Performs no checks, so a message with every flag unset is accepted.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<PromotionalMessage> CREATOR = new Parcelable.Creator<PromotionalMessage>() {
    @Override
    public PromotionalMessage createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      PromotionalMessage temp = new PromotionalMessage(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The anonymous Creator's class loader is passed so Parcelable values stored in this bundle
      // can be resolved. Reading it before the payload would misalign every following read from
      // the parcel.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public PromotionalMessage[] newArray(int size) {
      // Part of the Parcelable.Creator contract: a typed array of nulls with the given length.
      return new PromotionalMessage[size];
    }
  };

  public static final JSONifiable.Creator<PromotionalMessage> JSON_CREATOR = new JSONifiable.Creator<PromotionalMessage>() {
    @Override
    public PromotionalMessage create(JSONObject in) {
      return new PromotionalMessage(in);
    }

    @Override
    public Class<PromotionalMessage> getCreatedClass() {
      // Exposes the built type to generic code that only holds the creator.
      return PromotionalMessage.class;
    }
  };
}
