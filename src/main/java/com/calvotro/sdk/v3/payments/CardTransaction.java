/*
 * Holds the card side of a payment as a JSON object behind a GenericClient, with fourteen fields
 * named by CardTransactionField constants. These are strings such as authCode, first6, last4 and
 * token; enums such as cardType, state, entryType, type and avsResult; a String map in extra; and
 * a nested VaultedCard. Getters read through client.cacheGet. Setters write through setOther, or
 * through setRecord for vaultedCard, and return a CardTransaction for chaining, while
 * isNotNullExtra builds on getExtra. CREATOR rebuilds an instance from a parcel, and JSON_CREATOR
 * wraps a bare JSONObject.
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
import com.calvotro.sdk.extractors.RecordExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import java.util.Map;

import org.json.JSONObject;

/**
 * The card side of a payment.
 */
public class CardTransaction extends GenericParcelable implements JSONifiable, Validator {

  /**
   * The strings and the map use BasicExtractionStrategy, the five enum fields use
   * EnumExtractionStrategy with their enum class, and vaultedCard uses RecordExtractionStrategy
   * given VaultedCard's JSON_CREATOR.
   */
  enum CardTransactionField implements ExtractionStrategyEnum {
    authCode(BasicExtractionStrategy.instance(String.class)),
    cardType(EnumExtractionStrategy.instance(CardType.class)),
    first6(BasicExtractionStrategy.instance(String.class)),
    last4(BasicExtractionStrategy.instance(String.class)),
    /**
     * Registered with the raw Map class, so the strategy is told only that the value is a Map; the
     * String key and value types appear only in the getter and setter signatures.
     */
    extra(BasicExtractionStrategy.instance(Map.class)),
    referenceId(BasicExtractionStrategy.instance(String.class)),
    transactionNo(BasicExtractionStrategy.instance(String.class)),
    state(EnumExtractionStrategy.instance(CardTransactionState.class)),
    entryType(EnumExtractionStrategy.instance(CardEntryType.class)),
    type(EnumExtractionStrategy.instance(CardTransactionType.class)),
    avsResult(EnumExtractionStrategy.instance(AVSResult.class)),
    cardholderName(BasicExtractionStrategy.instance(String.class)),
    token(BasicExtractionStrategy.instance(String.class)),
    vaultedCard(RecordExtractionStrategy.instance(VaultedCard.JSON_CREATOR)),
    ;

    private final ExtractionStrategy strategy;

    CardTransactionField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * The single final client that holds all fourteen fields. It is a field initializer, so it
   * exists before the JSONObject constructor body calls setJsonObject on it.
   */
  private final GenericClient<CardTransaction> client = new GenericClient<CardTransaction>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  /**
   * Builds an instance whose client has been handed no payload, so the setters are the way to fill
   * its fields.
   */
  public CardTransaction() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public CardTransaction(JSONObject payload) {
    // this() runs the empty constructor; the client already exists from its field initializer.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getAuthCode() {
    return client.cacheGet(CardTransactionField.authCode);
  }

  public final CardTransaction setAuthCode(String value) {
    return client.setOther(value, CardTransactionField.authCode);
  }

  public final CardType getCardType() {
    return client.cacheGet(CardTransactionField.cardType);
  }

  public final CardTransaction setCardType(CardType value) {
    return client.setOther(value, CardTransactionField.cardType);
  }

  public final String getFirst6() {
    return client.cacheGet(CardTransactionField.first6);
  }

  public final CardTransaction setFirst6(String value) {
    return client.setOther(value, CardTransactionField.first6);
  }

  public final String getLast4() {
    return client.cacheGet(CardTransactionField.last4);
  }

  public final CardTransaction setLast4(String value) {
    return client.setOther(value, CardTransactionField.last4);
  }

  public final Map<String, String> getExtra() {
    return client.cacheGet(CardTransactionField.extra);
  }

  /**
   * Stores the map through setOther like the plain fields, not through setRecord, because extra is
   * registered with a basic strategy rather than as a record.
   */
  public final CardTransaction setExtra(Map<String, String> value) {
    return client.setOther(value, CardTransactionField.extra);
  }

  public final String getReferenceId() {
    return client.cacheGet(CardTransactionField.referenceId);
  }

  public final CardTransaction setReferenceId(String value) {
    return client.setOther(value, CardTransactionField.referenceId);
  }

  public final String getTransactionNo() {
    return client.cacheGet(CardTransactionField.transactionNo);
  }

  public final CardTransaction setTransactionNo(String value) {
    return client.setOther(value, CardTransactionField.transactionNo);
  }

  public final CardTransactionState getState() {
    return client.cacheGet(CardTransactionField.state);
  }

  public final CardTransaction setState(CardTransactionState value) {
    return client.setOther(value, CardTransactionField.state);
  }

  public final CardEntryType getEntryType() {
    return client.cacheGet(CardTransactionField.entryType);
  }

  public final CardTransaction setEntryType(CardEntryType value) {
    return client.setOther(value, CardTransactionField.entryType);
  }

  public final CardTransactionType getType() {
    return client.cacheGet(CardTransactionField.type);
  }

  public final CardTransaction setType(CardTransactionType value) {
    return client.setOther(value, CardTransactionField.type);
  }

  public final AVSResult getAvsResult() {
    return client.cacheGet(CardTransactionField.avsResult);
  }

  public final CardTransaction setAvsResult(AVSResult value) {
    return client.setOther(value, CardTransactionField.avsResult);
  }

  public final String getCardholderName() {
    return client.cacheGet(CardTransactionField.cardholderName);
  }

  public final CardTransaction setCardholderName(String value) {
    return client.setOther(value, CardTransactionField.cardholderName);
  }

  public final String getToken() {
    return client.cacheGet(CardTransactionField.token);
  }

  public final CardTransaction setToken(String value) {
    return client.setOther(value, CardTransactionField.token);
  }

  public final VaultedCard getVaultedCard() {
    return client.cacheGet(CardTransactionField.vaultedCard);
  }

  /**
   * Uses setRecord because vaultedCard is the one nested record here, matching the
   * RecordExtractionStrategy on its constant.
   */
  public final CardTransaction setVaultedCard(VaultedCard value) {
    return client.setRecord(value, CardTransactionField.vaultedCard);
  }

  /**
   * True when the extra map is present in the JSON, even if it is empty.
   */
  public final boolean isNotNullExtra() {
    // Reads through getExtra and so follows the same lookup; testing getExtra() against null
    // directly gives the same answer.
    return getExtra() != null;
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<CardTransaction> CREATOR = new Parcelable.Creator<CardTransaction>() {
    @Override
    public CardTransaction createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      CardTransaction temp = new CardTransaction(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the creator class's loader so its values can be unmarshalled; the
      // change log that follows uses readBundle() without one.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public CardTransaction[] newArray(int size) {
      // newArray(2) gives two null slots that Parcel fills.
      return new CardTransaction[size];
    }
  };

  public static final JSONifiable.Creator<CardTransaction> JSON_CREATOR = new JSONifiable.Creator<CardTransaction>() {
    @Override
    public CardTransaction create(JSONObject in) {
      return new CardTransaction(in);
    }

    // getCreatedClass gives CardTransaction at run time, which the creator's erased type argument
    // cannot.
    @Override
    public Class<CardTransaction> getCreatedClass() {
      return CardTransaction.class;
    }
  };
}
