/*
 * Holds the parameters of a secure entry request in a GenericClient rather than in fields. Each
 * getter and setter passes a PinRequestField key to the client, and that key's extraction strategy
 * turns the stored value back into its typed form. Instances are built empty, from a JSONObject,
 * or from a Parcel through CREATOR, which restores the JSON payload and two bundles.
 * getGenericClient hands the same client to GenericParcelable, and JSON_CREATOR rebuilds an
 * instance from JSON.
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
import com.calvotro.sdk.v3.payments.PreAuthType;

import org.json.JSONObject;

/**
 * What the reader asks the client to enter securely (a PIN, card number, CVV or date): the length
 * limits, the amount and transaction type shown, whether the entry may be bypassed, and the keypad
 * layout.
 */
public class PinRequest extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant is a storage key paired with its strategy. Enum-valued fields use
   * EnumExtractionStrategy with their enum class; the others use BasicExtractionStrategy with the
   * boxed type that the matching getter returns, so the two must stay in step.
   */
  enum PinRequestField implements ExtractionStrategyEnum {
    entryType(EnumExtractionStrategy.instance(SecureEntryType.class)),
    minLength(BasicExtractionStrategy.instance(Integer.class)),
    maxLength(BasicExtractionStrategy.instance(Integer.class)),
    amount(BasicExtractionStrategy.instance(Long.class)),
    transactionType(BasicExtractionStrategy.instance(String.class)),
    bypassAllowed(BasicExtractionStrategy.instance(Boolean.class)),
    threeDsCheck(BasicExtractionStrategy.instance(Boolean.class)),
    /**
     * bypassAllowed and allowBypass are separate keys, each with its own getter and setter;
     * setting one leaves the other as it was.
     */
    allowBypass(BasicExtractionStrategy.instance(Boolean.class)),
    keypadLayout(EnumExtractionStrategy.instance(KeypadLayout.class)),
    online(BasicExtractionStrategy.instance(Boolean.class)),
    swipeOnly(BasicExtractionStrategy.instance(Boolean.class)),
    manualEntry(BasicExtractionStrategy.instance(Boolean.class)),
    preAuthType(EnumExtractionStrategy.instance(PreAuthType.class)),
    ;

    private final ExtractionStrategy strategy;

    PinRequestField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Created with this instance and holding all of its state. As a field initializer, it exists
   * before any constructor body or the parcel creator uses it.
   */
  private final GenericClient<PinRequest> client = new GenericClient<PinRequest>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public PinRequest() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public PinRequest(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    // Returns the client's JSON view of the state that the setters and the constructor filled.
    return client.getJSONObject();
  }

  public final SecureEntryType getEntryType() {
    // Read through the entryType key, whose enum strategy yields a SecureEntryType.
    return client.cacheGet(PinRequestField.entryType);
  }

  public final PinRequest setEntryType(SecureEntryType value) {
    // Hands the value with its key to the client and returns what the client gives back, so
    // setters can be chained.
    return client.setOther(value, PinRequestField.entryType);
  }

  public final Integer getMinLength() {
    return client.cacheGet(PinRequestField.minLength);
  }

  public final PinRequest setMinLength(Integer value) {
    return client.setOther(value, PinRequestField.minLength);
  }

  public final Integer getMaxLength() {
    return client.cacheGet(PinRequestField.maxLength);
  }

  public final PinRequest setMaxLength(Integer value) {
    return client.setOther(value, PinRequestField.maxLength);
  }

  public final Long getAmount() {
    return client.cacheGet(PinRequestField.amount);
  }

  public final PinRequest setAmount(Long value) {
    return client.setOther(value, PinRequestField.amount);
  }

  public final String getTransactionType() {
    return client.cacheGet(PinRequestField.transactionType);
  }

  public final PinRequest setTransactionType(String value) {
    return client.setOther(value, PinRequestField.transactionType);
  }

  public final Boolean getBypassAllowed() {
    return client.cacheGet(PinRequestField.bypassAllowed);
  }

  public final PinRequest setBypassAllowed(Boolean value) {
    return client.setOther(value, PinRequestField.bypassAllowed);
  }

  public final Boolean getThreeDsCheck() {
    return client.cacheGet(PinRequestField.threeDsCheck);
  }

  public final PinRequest setThreeDsCheck(Boolean value) {
    return client.setOther(value, PinRequestField.threeDsCheck);
  }

  public final Boolean getAllowBypass() {
    return client.cacheGet(PinRequestField.allowBypass);
  }

  public final PinRequest setAllowBypass(Boolean value) {
    return client.setOther(value, PinRequestField.allowBypass);
  }

  public final KeypadLayout getKeypadLayout() {
    return client.cacheGet(PinRequestField.keypadLayout);
  }

  public final PinRequest setKeypadLayout(KeypadLayout value) {
    return client.setOther(value, PinRequestField.keypadLayout);
  }

  public final Boolean getOnline() {
    return client.cacheGet(PinRequestField.online);
  }

  public final PinRequest setOnline(Boolean value) {
    return client.setOther(value, PinRequestField.online);
  }

  public final Boolean getSwipeOnly() {
    return client.cacheGet(PinRequestField.swipeOnly);
  }

  public final PinRequest setSwipeOnly(Boolean value) {
    return client.setOther(value, PinRequestField.swipeOnly);
  }

  public final Boolean getManualEntry() {
    return client.cacheGet(PinRequestField.manualEntry);
  }

  public final PinRequest setManualEntry(Boolean value) {
    return client.setOther(value, PinRequestField.manualEntry);
  }

  public final PreAuthType getPreAuthType() {
    return client.cacheGet(PinRequestField.preAuthType);
  }

  public final PinRequest setPreAuthType(PreAuthType value) {
    return client.setOther(value, PinRequestField.preAuthType);
  }

  /**
   * Accepts every state: no field is required or range-checked, and minLength is not compared with
   * maxLength here.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<PinRequest> CREATOR = new Parcelable.Creator<PinRequest>() {
    @Override
    public PinRequest createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      PinRequest temp = new PinRequest(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The loader of the creator's class lets the parcelables inside the bundle be instantiated.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      // Read without a class loader, unlike the bundle above.
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public PinRequest[] newArray(int size) {
      return new PinRequest[size];
    }
  };

  /**
   * Builds an instance from a JSONObject for code that rebuilds JSONifiable values;
   * getCreatedClass names the class it produces.
   */
  public static final JSONifiable.Creator<PinRequest> JSON_CREATOR = new JSONifiable.Creator<PinRequest>() {
    @Override
    public PinRequest create(JSONObject in) {
      return new PinRequest(in);
    }

    @Override
    public Class<PinRequest> getCreatedClass() {
      return PinRequest.class;
    }
  };
}
