/*
 * Stored card kept as a token, as a JSON-backed record: five string fields live in the
 * GenericClient's JSON object. Getters read them through cacheGet, and setters write through
 * setOther, which logs the key in the change log and returns this card so calls chain. Parceling
 * is done by GenericParcelable; CREATOR reads the JSON wrapper, bundle and change log back in that
 * order. JSON_CREATOR lets a record strategy rebuild a card nested in another record.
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
 * A card kept as a token for later payments.
 */
public class VaultedCard extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Each constant's name is its JSON key, so first6 is stored under "first6"; renaming a constant
   * changes the key that is read and written.
   */
  enum VaultedCardField implements ExtractionStrategyEnum {
    /**
     * The String strategy uses optString, so a key holding the number 4111 reads back as "4111";
     * an absent key or JSON null gives null, because cacheGet skips extraction then.
     */
    first6(BasicExtractionStrategy.instance(String.class)),
    last4(BasicExtractionStrategy.instance(String.class)),
    cardholderName(BasicExtractionStrategy.instance(String.class)),
    expirationDate(BasicExtractionStrategy.instance(String.class)),
    token(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    VaultedCardField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * The client is built with this card as owner, which is what every setter returns.
   */
  private final GenericClient<VaultedCard> client = new GenericClient<VaultedCard>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  /**
   * Without JSON, the client creates an empty object on first access.
   */
  public VaultedCard() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public VaultedCard(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getFirst6() {
    return client.cacheGet(VaultedCardField.first6);
  }

  /**
   * A null value is stored as JSON null, so getFirst6 then returns null; the cached first6 entry
   * is dropped, so the next read extracts the new value.
   */
  public final VaultedCard setFirst6(String value) {
    return client.setOther(value, VaultedCardField.first6);
  }

  public final String getLast4() {
    return client.cacheGet(VaultedCardField.last4);
  }

  public final VaultedCard setLast4(String value) {
    return client.setOther(value, VaultedCardField.last4);
  }

  public final String getCardholderName() {
    return client.cacheGet(VaultedCardField.cardholderName);
  }

  public final VaultedCard setCardholderName(String value) {
    return client.setOther(value, VaultedCardField.cardholderName);
  }

  public final String getExpirationDate() {
    return client.cacheGet(VaultedCardField.expirationDate);
  }

  public final VaultedCard setExpirationDate(String value) {
    return client.setOther(value, VaultedCardField.expirationDate);
  }

  public final String getToken() {
    return client.cacheGet(VaultedCardField.token);
  }

  public final VaultedCard setToken(String value) {
    return client.setOther(value, VaultedCardField.token);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<VaultedCard> CREATOR = new Parcelable.Creator<VaultedCard>() {
    @Override
    public VaultedCard createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      VaultedCard temp = new VaultedCard(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the creator's class loader so Parcelable values in it resolve; the
      // change log is read without one.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public VaultedCard[] newArray(int size) {
      return new VaultedCard[size];
    }
  };

  /**
   * The object given to create is kept as the card's state, so edits to the card show in the
   * enclosing record's JSON.
   */
  public static final JSONifiable.Creator<VaultedCard> JSON_CREATOR = new JSONifiable.Creator<VaultedCard>() {
    @Override
    public VaultedCard create(JSONObject in) {
      return new VaultedCard(in);
    }

    @Override
    public Class<VaultedCard> getCreatedClass() {
      return VaultedCard.class;
    }
  };
}
