/*
 * Holds a path, a condition and a value as a JSON-backed record that can also travel in a Parcel.
 * Every getter and setter goes through the per-instance GenericClient, keyed by a MessageItemField
 * constant whose extraction strategy types the value. Instances come from the no-argument
 * constructor, a JSONObject, a Parcel through CREATOR, or JSON lists through jsonCreator.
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
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

public class MessageItem extends GenericParcelable implements JSONifiable, Validator {

  public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
    public final MessageItem createFromParcel(final Parcel source) {
      // Reads the JSON object first, then the value bundle with the creator's class loader, then
      // the change-log bundle; the parcel must hold them in this order.
      final var wrapper = JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(source);
      final var out = new MessageItem(wrapper.unwrap());
      out.getGenericClient().setBundle(source.readBundle(getClass().getClassLoader()));
      out.getGenericClient().setChangeLog(source.readBundle());
      return out;
    }

    public final MessageItem[] newArray(final int size) {
      return new MessageItem[size];
    }
  };

  /**
   * PaymentProcessingConfig's messageItems field uses this to build one MessageItem from each JSON
   * object in its list.
   */
  public static final JSONifiable.Creator<MessageItem> jsonCreator = new JSONifiable.Creator<MessageItem>(){
    @Override public Class<MessageItem> getCreatedClass() {
      return MessageItem.class;
    }
    @Override public MessageItem create(JSONObject jsonObject) {
      return new MessageItem(jsonObject);
    }
  };

  /**
   * Created in a field initializer, so it exists before any constructor body runs and the JSON
   * constructor can use it right after this().
   */
  private final GenericClient<MessageItem> client = new GenericClient<>(this);

  //region Read property access
  public final String getPath() {
    return (String) getGenericClient().cacheGet(MessageItemField.path);
  }

  public final MessageItemCondition getCondition() {
    // The cast matches the EnumExtractionStrategy declared for condition below.
    return (MessageItemCondition) getGenericClient().cacheGet(MessageItemField.condition);
  }

  public final String getValue() {
    return (String) getGenericClient().cacheGet(MessageItemField.value);
  }
  //endregion

  //region Constructors (and init)
  public MessageItem() {
  }

  @Override protected GenericClient getGenericClient() {
    return this.client;
  }

  @SuppressWarnings({"WeakerAccess"})
  public MessageItem(final JSONObject jsonObject) {
    this();
    getGenericClient().setJsonObject(jsonObject);
  }
  //endregion

  //region JSONifiable interface implementation
  @Override public JSONObject getJSONObject() {
    return client.getJSONObject();
  }
  //endregion

  //region Write property access
  public final MessageItem setPath(String path) {
    // Each setter returns whatever setOther gives back, typed as MessageItem.
    return client.setOther(path, MessageItemField.path);
  }

  public final MessageItem setCondition(MessageItemCondition condition) {
    return client.setOther(condition, MessageItemField.condition);
  }

  public final MessageItem setValue(String value) {
    return client.setOther(value, MessageItemField.value);
  }
  //endregion

  //region Other public methods
  @Override public void validate() {
  }
  //endregion

  //region Field definitions
  enum MessageItemField implements ExtractionStrategyEnum {
    /**
     * Each constant pairs a field with the strategy that types its value: plain strings for path
     * and value, and the MessageItemCondition enum for condition.
     */
    path(BasicExtractionStrategy.instance(String.class)),
    condition(EnumExtractionStrategy.instance(MessageItemCondition.class)),
    value(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy extractionStrategy;

    MessageItemField(ExtractionStrategy extractionStrategy) {
      this.extractionStrategy = extractionStrategy;
    }

    @Override public final ExtractionStrategy getExtractionStrategy() {
      return this.extractionStrategy;
    }
  }
  //endregion Field definitions
}
