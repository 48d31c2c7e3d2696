/*
 * Carries the card side of a payment request as a JSON-backed record: raw and masked track data,
 * card and holder facts, flags, three enum-typed card attributes and a nested TransactionData.
 * Each accessor goes through the shared GenericClient using one PaymentRequestCardDetailsField
 * constant, whose strategy decides whether the value is a String, a Boolean, an enum or a nested
 * record. The nested record is built with TransactionData.JSON_CREATOR and written with setRecord,
 * while every other field uses setOther. Instances come from either constructor, from a Parcel
 * through CREATOR, or from JSON through JSON_CREATOR.
 */
package com.calvotro.sdk.v3.pay;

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
import com.calvotro.sdk.v3.payments.CardEntryType;
import com.calvotro.sdk.v3.payments.CardType;

import org.json.JSONObject;

/**
 * The card of a payment request: track data as read, the derived card facts, and its EMV data.
 */
public class PaymentRequestCardDetails extends GenericParcelable implements JSONifiable, Validator {

  /**
   * 29 constants: 22 String and three Boolean fields use BasicExtractionStrategy, three enum
   * fields use EnumExtractionStrategy, and one nested record uses RecordExtractionStrategy. Each
   * getter's declared type must agree with its constant's strategy, because cacheGet's generic
   * result is returned unchanged.
   */
  enum PaymentRequestCardDetailsField implements ExtractionStrategyEnum {
    /**
     * Raw and masked track fields are separate keys; nothing in this class derives a masked value
     * from a raw one or clears the raw one.
     */
    track1(BasicExtractionStrategy.instance(String.class)),
    track2(BasicExtractionStrategy.instance(String.class)),
    track3(BasicExtractionStrategy.instance(String.class)),
    maskedTrack1(BasicExtractionStrategy.instance(String.class)),
    maskedTrack2(BasicExtractionStrategy.instance(String.class)),
    maskedTrack3(BasicExtractionStrategy.instance(String.class)),
    uniqueToken(BasicExtractionStrategy.instance(String.class)),
    pan(BasicExtractionStrategy.instance(String.class)),
    firstName(BasicExtractionStrategy.instance(String.class)),
    lastName(BasicExtractionStrategy.instance(String.class)),
    countryCode(BasicExtractionStrategy.instance(String.class)),
    exp(BasicExtractionStrategy.instance(String.class)),
    streetAddress(BasicExtractionStrategy.instance(String.class)),
    zip(BasicExtractionStrategy.instance(String.class)),
    cvv(BasicExtractionStrategy.instance(String.class)),
    last4(BasicExtractionStrategy.instance(String.class)),
    /**
     * last4 and first4 are stored on their own; this class never fills them from pan, so they can
     * disagree with it.
     */
    first4(BasicExtractionStrategy.instance(String.class)),
    dukptSerial(BasicExtractionStrategy.instance(String.class)),
    swipeStatus(BasicExtractionStrategy.instance(String.class)),
    fingerprint(BasicExtractionStrategy.instance(String.class)),
    deviceSerial(BasicExtractionStrategy.instance(String.class)),
    transactionNo(BasicExtractionStrategy.instance(String.class)),
    /**
     * Three Boolean flags, boxed, so an absent value can come back as null.
     */
    encrypted(BasicExtractionStrategy.instance(Boolean.class)),
    manualEntered(BasicExtractionStrategy.instance(Boolean.class)),
    async(BasicExtractionStrategy.instance(Boolean.class)),
    /**
     * cardType and entryType use enums from the payments package, while cardFunction uses this
     * package's CardFunction.
     */
    cardType(EnumExtractionStrategy.instance(CardType.class)),
    entryType(EnumExtractionStrategy.instance(CardEntryType.class)),
    cardFunction(EnumExtractionStrategy.instance(CardFunction.class)),
    /**
     * The nested value is rebuilt with TransactionData.JSON_CREATOR, so it comes back as a
     * TransactionData created through that class's payload constructor.
     */
    transactionData(RecordExtractionStrategy.instance(TransactionData.JSON_CREATOR)),
    ;

    private final ExtractionStrategy strategy;

    PaymentRequestCardDetailsField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * One client per record, created before any constructor body runs, so the payload constructor
   * can set the JSON at once.
   */
  private final GenericClient<PaymentRequestCardDetails> client = new GenericClient<PaymentRequestCardDetails>(this);

  /**
   * Gives the GenericParcelable superclass the same client that the accessors use and that CREATOR
   * restores.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public PaymentRequestCardDetails() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public PaymentRequestCardDetails(JSONObject payload) {
    // The empty no-arg constructor adds nothing here; the client already exists from its field
    // initialiser.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  /**
   * Getters read through cacheGet keyed by the field constant; this class applies no conversion or
   * masking of its own.
   */
  public final String getTrack1() {
    return client.cacheGet(PaymentRequestCardDetailsField.track1);
  }

  /**
   * Setters return the client's result typed as PaymentRequestCardDetails, so several fields can
   * be set in one chained expression.
   */
  public final PaymentRequestCardDetails setTrack1(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.track1);
  }

  public final String getTrack2() {
    return client.cacheGet(PaymentRequestCardDetailsField.track2);
  }

  public final PaymentRequestCardDetails setTrack2(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.track2);
  }

  public final String getTrack3() {
    return client.cacheGet(PaymentRequestCardDetailsField.track3);
  }

  public final PaymentRequestCardDetails setTrack3(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.track3);
  }

  public final String getMaskedTrack1() {
    return client.cacheGet(PaymentRequestCardDetailsField.maskedTrack1);
  }

  public final PaymentRequestCardDetails setMaskedTrack1(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.maskedTrack1);
  }

  public final String getMaskedTrack2() {
    return client.cacheGet(PaymentRequestCardDetailsField.maskedTrack2);
  }

  public final PaymentRequestCardDetails setMaskedTrack2(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.maskedTrack2);
  }

  public final String getMaskedTrack3() {
    return client.cacheGet(PaymentRequestCardDetailsField.maskedTrack3);
  }

  public final PaymentRequestCardDetails setMaskedTrack3(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.maskedTrack3);
  }

  public final String getUniqueToken() {
    return client.cacheGet(PaymentRequestCardDetailsField.uniqueToken);
  }

  public final PaymentRequestCardDetails setUniqueToken(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.uniqueToken);
  }

  /**
   * pan is a plain String key with no format check here, since validate is empty.
   */
  public final String getPan() {
    return client.cacheGet(PaymentRequestCardDetailsField.pan);
  }

  public final PaymentRequestCardDetails setPan(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.pan);
  }

  public final String getFirstName() {
    return client.cacheGet(PaymentRequestCardDetailsField.firstName);
  }

  public final PaymentRequestCardDetails setFirstName(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.firstName);
  }

  public final String getLastName() {
    return client.cacheGet(PaymentRequestCardDetailsField.lastName);
  }

  public final PaymentRequestCardDetails setLastName(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.lastName);
  }

  public final String getCountryCode() {
    return client.cacheGet(PaymentRequestCardDetailsField.countryCode);
  }

  public final PaymentRequestCardDetails setCountryCode(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.countryCode);
  }

  public final String getExp() {
    return client.cacheGet(PaymentRequestCardDetailsField.exp);
  }

  public final PaymentRequestCardDetails setExp(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.exp);
  }

  public final String getStreetAddress() {
    return client.cacheGet(PaymentRequestCardDetailsField.streetAddress);
  }

  public final PaymentRequestCardDetails setStreetAddress(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.streetAddress);
  }

  public final String getZip() {
    return client.cacheGet(PaymentRequestCardDetailsField.zip);
  }

  public final PaymentRequestCardDetails setZip(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.zip);
  }

  public final String getCvv() {
    return client.cacheGet(PaymentRequestCardDetailsField.cvv);
  }

  public final PaymentRequestCardDetails setCvv(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.cvv);
  }

  /**
   * Read independently of getPan; a caller wanting both must call both.
   */
  public final String getLast4() {
    return client.cacheGet(PaymentRequestCardDetailsField.last4);
  }

  public final PaymentRequestCardDetails setLast4(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.last4);
  }

  public final String getFirst4() {
    return client.cacheGet(PaymentRequestCardDetailsField.first4);
  }

  public final PaymentRequestCardDetails setFirst4(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.first4);
  }

  public final String getDukptSerial() {
    return client.cacheGet(PaymentRequestCardDetailsField.dukptSerial);
  }

  public final PaymentRequestCardDetails setDukptSerial(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.dukptSerial);
  }

  public final String getSwipeStatus() {
    return client.cacheGet(PaymentRequestCardDetailsField.swipeStatus);
  }

  public final PaymentRequestCardDetails setSwipeStatus(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.swipeStatus);
  }

  public final String getFingerprint() {
    return client.cacheGet(PaymentRequestCardDetailsField.fingerprint);
  }

  public final PaymentRequestCardDetails setFingerprint(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.fingerprint);
  }

  public final String getDeviceSerial() {
    return client.cacheGet(PaymentRequestCardDetailsField.deviceSerial);
  }

  public final PaymentRequestCardDetails setDeviceSerial(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.deviceSerial);
  }

  public final String getTransactionNo() {
    return client.cacheGet(PaymentRequestCardDetailsField.transactionNo);
  }

  public final PaymentRequestCardDetails setTransactionNo(String value) {
    return client.setOther(value, PaymentRequestCardDetailsField.transactionNo);
  }

  /**
   * Boxed Boolean, so unboxing a null result into a boolean throws NullPointerException.
   */
  public final Boolean getEncrypted() {
    return client.cacheGet(PaymentRequestCardDetailsField.encrypted);
  }

  public final PaymentRequestCardDetails setEncrypted(Boolean value) {
    return client.setOther(value, PaymentRequestCardDetailsField.encrypted);
  }

  public final Boolean getManualEntered() {
    return client.cacheGet(PaymentRequestCardDetailsField.manualEntered);
  }

  public final PaymentRequestCardDetails setManualEntered(Boolean value) {
    return client.setOther(value, PaymentRequestCardDetailsField.manualEntered);
  }

  public final Boolean getAsync() {
    return client.cacheGet(PaymentRequestCardDetailsField.async);
  }

  public final PaymentRequestCardDetails setAsync(Boolean value) {
    return client.setOther(value, PaymentRequestCardDetailsField.async);
  }

  /**
   * The enum comes from the EnumExtractionStrategy on cardType, so the result is a CardType
   * constant or null, never a raw string.
   */
  public final CardType getCardType() {
    return client.cacheGet(PaymentRequestCardDetailsField.cardType);
  }

  public final PaymentRequestCardDetails setCardType(CardType value) {
    return client.setOther(value, PaymentRequestCardDetailsField.cardType);
  }

  public final CardEntryType getEntryType() {
    return client.cacheGet(PaymentRequestCardDetailsField.entryType);
  }

  public final PaymentRequestCardDetails setEntryType(CardEntryType value) {
    return client.setOther(value, PaymentRequestCardDetailsField.entryType);
  }

  /**
   * CardFunction declares CREDIT and DEBIT.
   */
  public final CardFunction getCardFunction() {
    return client.cacheGet(PaymentRequestCardDetailsField.cardFunction);
  }

  public final PaymentRequestCardDetails setCardFunction(CardFunction value) {
    return client.setOther(value, PaymentRequestCardDetailsField.cardFunction);
  }

  /**
   * Returns the nested TransactionData built by TransactionData.JSON_CREATOR, not a String or
   * JSONObject.
   */
  public final TransactionData getTransactionData() {
    return client.cacheGet(PaymentRequestCardDetailsField.transactionData);
  }

  /**
   * Of the 29 setters, this one alone calls setRecord instead of setOther, matching the record
   * strategy on transactionData.
   */
  public final PaymentRequestCardDetails setTransactionData(TransactionData value) {
    return client.setRecord(value, PaymentRequestCardDetailsField.transactionData);
  }

  /**
   * Performs no checks, so any mix of card fields passes.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<PaymentRequestCardDetails> CREATOR = new Parcelable.Creator<PaymentRequestCardDetails>() {
    @Override
    public PaymentRequestCardDetails createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      PaymentRequestCardDetails temp = new PaymentRequestCardDetails(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the class loader of this anonymous creator; the change log read
      // after it passes no loader, and the order must match the write side.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // Returns an array of nulls of the requested size, as Parcelable requires.
    @Override
    public PaymentRequestCardDetails[] newArray(int size) {
      return new PaymentRequestCardDetails[size];
    }
  };

  /**
   * Builds a PaymentRequestCardDetails by passing the JSONObject to the payload constructor;
   * getCreatedClass reports the type without an instance.
   */
  public static final JSONifiable.Creator<PaymentRequestCardDetails> JSON_CREATOR = new JSONifiable.Creator<PaymentRequestCardDetails>() {
    @Override
    public PaymentRequestCardDetails create(JSONObject in) {
      return new PaymentRequestCardDetails(in);
    }

    @Override
    public Class<PaymentRequestCardDetails> getCreatedClass() {
      return PaymentRequestCardDetails.class;
    }
  };
}
