/*
 * Pairs a message text with a MessageDestination and keeps both in a JSON object held by the
 * instance's GenericClient. The getters read through cacheGet and the setters write through
 * setOther, each keyed by a DisplayAndPrintMessageField constant. The destination goes through
 * EnumExtractionStrategy and the content through BasicExtractionStrategy. CREATOR rebuilds an
 * instance from a parcel, and JSON_CREATOR builds one from a JSONObject.
 */
package com.calvotro.sdk.v3.payments;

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
 * A message to show or print, and where.
 */
public class DisplayAndPrintMessage extends GenericParcelable implements JSONifiable, Validator {

  enum DisplayAndPrintMessageField implements ExtractionStrategyEnum {
    /**
     * The destination uses an enum strategy bound to MessageDestination, so its getter returns one
     * of DISPLAY, MERCHANT_RECEIPT or CUSTOMER_RECEIPT rather than free text.
     */
    destination(EnumExtractionStrategy.instance(MessageDestination.class)),
    content(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    DisplayAndPrintMessageField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * There is one client per instance, made by the field initializer so the payload constructor can
   * use it right after this().
   */
  private final GenericClient<DisplayAndPrintMessage> client = new GenericClient<DisplayAndPrintMessage>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public DisplayAndPrintMessage() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public DisplayAndPrintMessage(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  /**
   * Returns a reference type, so a caller that switches on the result must rule out null first, or
   * the switch throws NullPointerException.
   */
  public final MessageDestination getDestination() {
    return client.cacheGet(DisplayAndPrintMessageField.destination);
  }

  /**
   * Writes through setOther like the String setter; this package keeps setRecord for nested
   * records, as Payment does.
   */
  public final DisplayAndPrintMessage setDestination(MessageDestination value) {
    return client.setOther(value, DisplayAndPrintMessageField.destination);
  }

  public final String getContent() {
    return client.cacheGet(DisplayAndPrintMessageField.content);
  }

  public final DisplayAndPrintMessage setContent(String value) {
    return client.setOther(value, DisplayAndPrintMessageField.content);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<DisplayAndPrintMessage> CREATOR = new Parcelable.Creator<DisplayAndPrintMessage>() {
    @Override
    public DisplayAndPrintMessage createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      DisplayAndPrintMessage temp = new DisplayAndPrintMessage(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator, getClass() is the creator's class, so the bundle is read
      // with the class loader that loaded this SDK code.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public DisplayAndPrintMessage[] newArray(int size) {
      // Required by Parcelable.Creator for array allocation; the returned array holds only nulls.
      return new DisplayAndPrintMessage[size];
    }
  };

  public static final JSONifiable.Creator<DisplayAndPrintMessage> JSON_CREATOR = new JSONifiable.Creator<DisplayAndPrintMessage>() {
    @Override
    public DisplayAndPrintMessage create(JSONObject in) {
      return new DisplayAndPrintMessage(in);
    }

    @Override
    public Class<DisplayAndPrintMessage> getCreatedClass() {
      return DisplayAndPrintMessage.class;
    }
  };
}
