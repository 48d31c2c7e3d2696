/*
 * Holds the EMV and track data of one card read as a JSON-backed record, usually nested inside
 * PaymentRequestCardDetails through JSON_CREATOR. Every typed getter and setter goes through the
 * shared GenericClient using a TransactionDataField constant, and the constant's extraction
 * strategy fixes the Java type: enum outcomes and service codes, Double amounts, or Strings for
 * everything else. This class parses, checks and converts nothing; values go in and out exactly as
 * the client gives them. Instances come from the no-arg constructor, a JSONObject, a Parcel via
 * CREATOR, or JSON via JSON_CREATOR, and parcel restoration reads the payload, the bundle and the
 * change log, in that order.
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
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;
import com.calvotro.sdk.v3.payments.CvmResult;

import org.json.JSONObject;

/**
 * EMV and track data of a card read, as sent with a payment request.
 */
public class TransactionData extends GenericParcelable implements JSONifiable, Validator {

  /**
   * 76 constants: seven enum-typed fields, four Double amounts and 65 String fields grouped by
   * prefix (msr, sred, transArmor, icc, pinBlock, gw, mac). A getter's declared return type must
   * agree with its constant's strategy, because cacheGet's result is returned unchanged.
   */
  enum TransactionDataField implements ExtractionStrategyEnum {
    /**
     * txResult, txError and gwTxResult use this package's TxResult, ErrorCode and GwTxResult;
     * cvmResult uses the payments package's CvmResult.
     */
    txResult(EnumExtractionStrategy.instance(TxResult.class)),
    txError(EnumExtractionStrategy.instance(ErrorCode.class)),
    gwTxResult(EnumExtractionStrategy.instance(GwTxResult.class)),
    cvmResult(EnumExtractionStrategy.instance(CvmResult.class)),
    /**
     * The three service code fields each have their own enum type, so the compiler rejects passing
     * a ServiceCode2 value to setServiceCode3.
     */
    serviceCode1(EnumExtractionStrategy.instance(ServiceCode1.class)),
    serviceCode2(EnumExtractionStrategy.instance(ServiceCode2.class)),
    serviceCode3(EnumExtractionStrategy.instance(ServiceCode3.class)),
    /**
     * Four amounts held as Double; they are separate keys from the String iccAmountAuthorized, and
     * nothing here keeps the two in agreement.
     */
    amount(BasicExtractionStrategy.instance(Double.class)),
    tipAmount(BasicExtractionStrategy.instance(Double.class)),
    cashBackAmount(BasicExtractionStrategy.instance(Double.class)),
    availableOfflineSpendingAmount(BasicExtractionStrategy.instance(Double.class)),
    /**
     * errorCode and errorText are free Strings, kept apart from the enum-typed txError; a record
     * can carry either, both or neither.
     */
    errorCode(BasicExtractionStrategy.instance(String.class)),
    errorText(BasicExtractionStrategy.instance(String.class)),
    /**
     * transactionDate and transactionTime are separate keys from iccTransactionDate and
     * iccTransactionTime; this class copies neither into the other.
     */
    transactionDate(BasicExtractionStrategy.instance(String.class)),
    transactionTime(BasicExtractionStrategy.instance(String.class)),
    /**
     * The msr fields are stored as given; the container and the two masked tracks are independent
     * keys.
     */
    msrContainer(BasicExtractionStrategy.instance(String.class)),
    msrMaskedTrack1(BasicExtractionStrategy.instance(String.class)),
    msrMaskedTrack2(BasicExtractionStrategy.instance(String.class)),
    maskedManualPan(BasicExtractionStrategy.instance(String.class)),
    /**
     * sredContainer, sred and ksn are separate Strings; this class does not link one to another.
     */
    sredContainer(BasicExtractionStrategy.instance(String.class)),
    sred(BasicExtractionStrategy.instance(String.class)),
    ksn(BasicExtractionStrategy.instance(String.class)),
    /**
     * The transArmor fields are five independent Strings: a container, a key, its id and two
     * tracks.
     */
    transArmorContainer(BasicExtractionStrategy.instance(String.class)),
    transArmorKey(BasicExtractionStrategy.instance(String.class)),
    transArmorKeyId(BasicExtractionStrategy.instance(String.class)),
    transArmorEncryptedTrack1(BasicExtractionStrategy.instance(String.class)),
    transArmorEncryptedTrack2(BasicExtractionStrategy.instance(String.class)),
    /**
     * The icc fields are 38 Strings, one key each, stored as given and never parsed here.
     */
    iccContainer(BasicExtractionStrategy.instance(String.class)),
    iccApplicationInterchangeProfile(BasicExtractionStrategy.instance(String.class)),
    iccMaskedEmv57(BasicExtractionStrategy.instance(String.class)),
    iccMaskedEmv5A(BasicExtractionStrategy.instance(String.class)),
    iccApplicationPanSequenceNumber(BasicExtractionStrategy.instance(String.class)),
    iccAmountAuthorized(BasicExtractionStrategy.instance(String.class)),
    iccTransactionCurrencyCode(BasicExtractionStrategy.instance(String.class)),
    iccTransactionCurrencyExponent(BasicExtractionStrategy.instance(String.class)),
    iccApplicationUsageControl(BasicExtractionStrategy.instance(String.class)),
    iccIssuerActionCodeDefault(BasicExtractionStrategy.instance(String.class)),
    iccIssuerActionCodeDenial(BasicExtractionStrategy.instance(String.class)),
    iccIssuerActionCodeOnline(BasicExtractionStrategy.instance(String.class)),
    iccApplicationLabel(BasicExtractionStrategy.instance(String.class)),
    iccApplicationCryptogram(BasicExtractionStrategy.instance(String.class)),
    iccApplicationIdentifierCard(BasicExtractionStrategy.instance(String.class)),
    iccApplicationIdentifierTerminal(BasicExtractionStrategy.instance(String.class)),
    iccApplicationTransactionCounter(BasicExtractionStrategy.instance(String.class)),
    iccApplicationVersionNumber(BasicExtractionStrategy.instance(String.class)),
    iccCryptogramInformationData(BasicExtractionStrategy.instance(String.class)),
    iccCvmResults(BasicExtractionStrategy.instance(String.class)),
    iccInterfaceDeviceSerialNumber(BasicExtractionStrategy.instance(String.class)),
    iccIssuerApplicationData(BasicExtractionStrategy.instance(String.class)),
    iccPosEntryModeCode(BasicExtractionStrategy.instance(String.class)),
    iccTerminalCapabilities(BasicExtractionStrategy.instance(String.class)),
    iccTerminalCountryCode(BasicExtractionStrategy.instance(String.class)),
    iccTerminalType(BasicExtractionStrategy.instance(String.class)),
    iccTvr(BasicExtractionStrategy.instance(String.class)),
    iccTransactionDate(BasicExtractionStrategy.instance(String.class)),
    iccTsi(BasicExtractionStrategy.instance(String.class)),
    iccTransactionType(BasicExtractionStrategy.instance(String.class)),
    iccUnpredictableNumber(BasicExtractionStrategy.instance(String.class)),
    iccTransactionTime(BasicExtractionStrategy.instance(String.class)),
    iccAdditionalTerminalCapabilities(BasicExtractionStrategy.instance(String.class)),
    iccTransactionCategoryCode(BasicExtractionStrategy.instance(String.class)),
    iccIssuerApplicationPreferredName(BasicExtractionStrategy.instance(String.class)),
    iccCardholderName(BasicExtractionStrategy.instance(String.class)),
    iccApplicationExpirationDate(BasicExtractionStrategy.instance(String.class)),
    iccIssuerCodeTableIndex(BasicExtractionStrategy.instance(String.class)),
    /**
     * The pinBlock fields are three Strings: container, block and its ksn, kept apart from the
     * top-level ksn.
     */
    pinBlockContainer(BasicExtractionStrategy.instance(String.class)),
    pinBlock(BasicExtractionStrategy.instance(String.class)),
    pinBlockKsn(BasicExtractionStrategy.instance(String.class)),
    /**
     * The gw fields are six Strings, separate from the enum-typed gwTxResult.
     */
    gwContainer(BasicExtractionStrategy.instance(String.class)),
    gwIssuerAuthenticationData(BasicExtractionStrategy.instance(String.class)),
    gwIssuerScriptTemplate1(BasicExtractionStrategy.instance(String.class)),
    gwIssuerScriptTemplate2(BasicExtractionStrategy.instance(String.class)),
    gwIssuerAuthorizationResponseCode(BasicExtractionStrategy.instance(String.class)),
    gwMessageControlField(BasicExtractionStrategy.instance(String.class)),
    /**
     * mac and macKsn close the list; new constants can go anywhere, since getters address fields
     * by constant, not by position.
     */
    mac(BasicExtractionStrategy.instance(String.class)),
    macKsn(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    /**
     * Runs once per constant when the enum class initialises and stores the strategy that
     * getExtractionStrategy returns.
     */
    TransactionDataField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * One client per record, bound to this instance; field initialisers run before constructor
   * bodies, so the payload constructor finds it ready.
   */
  private final GenericClient<TransactionData> client = new GenericClient<TransactionData>(this);

  /**
   * Lets the GenericParcelable superclass use the client that the accessors read and CREATOR
   * fills.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public TransactionData() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public TransactionData(JSONObject payload) {
    // The no-arg constructor body is empty, so only setJsonObject below changes state.
    this();
    client.setJsonObject(payload);
  }

  /**
   * Serialised output comes from the client, the same object all 76 getters and setters go
   * through.
   */
  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  /**
   * The result comes from the EnumExtractionStrategy on txResult, so it is a TxResult constant or
   * null, never a raw string.
   */
  public final TxResult getTxResult() {
    return client.cacheGet(TransactionDataField.txResult);
  }

  /**
   * Setters return the client's result typed as TransactionData, so a caller can set amount, tip
   * and result in one chained expression.
   */
  public final TransactionData setTxResult(TxResult value) {
    return client.setOther(value, TransactionDataField.txResult);
  }

  /**
   * Enum-typed error; its free-text counterparts are getErrorCode and getErrorText, which read
   * separate keys.
   */
  public final ErrorCode getTxError() {
    return client.cacheGet(TransactionDataField.txError);
  }

  public final TransactionData setTxError(ErrorCode value) {
    return client.setOther(value, TransactionDataField.txError);
  }

  /**
   * The gateway outcome is stored apart from txResult; setting one does not touch the other.
   */
  public final GwTxResult getGwTxResult() {
    return client.cacheGet(TransactionDataField.gwTxResult);
  }

  public final TransactionData setGwTxResult(GwTxResult value) {
    return client.setOther(value, TransactionDataField.gwTxResult);
  }

  /**
   * CvmResult is imported from the payments package, unlike the other outcome enums here.
   */
  public final CvmResult getCvmResult() {
    return client.cacheGet(TransactionDataField.cvmResult);
  }

  public final TransactionData setCvmResult(CvmResult value) {
    return client.setOther(value, TransactionDataField.cvmResult);
  }

  /**
   * Each service code getter returns its own enum type, so a caller cannot mix up the three by
   * assignment.
   */
  public final ServiceCode1 getServiceCode1() {
    return client.cacheGet(TransactionDataField.serviceCode1);
  }

  public final TransactionData setServiceCode1(ServiceCode1 value) {
    return client.setOther(value, TransactionDataField.serviceCode1);
  }

  public final ServiceCode2 getServiceCode2() {
    return client.cacheGet(TransactionDataField.serviceCode2);
  }

  public final TransactionData setServiceCode2(ServiceCode2 value) {
    return client.setOther(value, TransactionDataField.serviceCode2);
  }

  public final ServiceCode3 getServiceCode3() {
    return client.cacheGet(TransactionDataField.serviceCode3);
  }

  public final TransactionData setServiceCode3(ServiceCode3 value) {
    return client.setOther(value, TransactionDataField.serviceCode3);
  }

  /**
   * Boxed Double with no rounding in this class: 12.5 stored comes back as 12.5, and a null result
   * unboxed into a double throws NullPointerException.
   */
  public final Double getAmount() {
    return client.cacheGet(TransactionDataField.amount);
  }

  public final TransactionData setAmount(Double value) {
    return client.setOther(value, TransactionDataField.amount);
  }

  /**
   * Held under its own key; nothing here adds it into the amount.
   */
  public final Double getTipAmount() {
    return client.cacheGet(TransactionDataField.tipAmount);
  }

  public final TransactionData setTipAmount(Double value) {
    return client.setOther(value, TransactionDataField.tipAmount);
  }

  /**
   * Separate key from amount and tipAmount, with no total worked out here.
   */
  public final Double getCashBackAmount() {
    return client.cacheGet(TransactionDataField.cashBackAmount);
  }

  public final TransactionData setCashBackAmount(Double value) {
    return client.setOther(value, TransactionDataField.cashBackAmount);
  }

  /**
   * Boxed like the other amounts, so callers must check for null before arithmetic.
   */
  public final Double getAvailableOfflineSpendingAmount() {
    return client.cacheGet(TransactionDataField.availableOfflineSpendingAmount);
  }

  public final TransactionData setAvailableOfflineSpendingAmount(Double value) {
    return client.setOther(value, TransactionDataField.availableOfflineSpendingAmount);
  }

  /**
   * A free String, unrelated here to the ErrorCode enum that getTxError returns.
   */
  public final String getErrorCode() {
    return client.cacheGet(TransactionDataField.errorCode);
  }

  public final TransactionData setErrorCode(String value) {
    return client.setOther(value, TransactionDataField.errorCode);
  }

  /**
   * Text travels with errorCode but is read and written independently.
   */
  public final String getErrorText() {
    return client.cacheGet(TransactionDataField.errorText);
  }

  public final TransactionData setErrorText(String value) {
    return client.setOther(value, TransactionDataField.errorText);
  }

  /**
   * String, not a date type; this class neither parses nor checks its format.
   */
  public final String getTransactionDate() {
    return client.cacheGet(TransactionDataField.transactionDate);
  }

  public final TransactionData setTransactionDate(String value) {
    return client.setOther(value, TransactionDataField.transactionDate);
  }

  /**
   * Also a plain String, stored apart from getIccTransactionTime.
   */
  public final String getTransactionTime() {
    return client.cacheGet(TransactionDataField.transactionTime);
  }

  public final TransactionData setTransactionTime(String value) {
    return client.setOther(value, TransactionDataField.transactionTime);
  }

  /**
   * Container string for the msr group, separate from the two masked track keys that follow.
   */
  public final String getMsrContainer() {
    return client.cacheGet(TransactionDataField.msrContainer);
  }

  public final TransactionData setMsrContainer(String value) {
    return client.setOther(value, TransactionDataField.msrContainer);
  }

  /**
   * Masked tracks are read as given; no masking happens in this class.
   */
  public final String getMsrMaskedTrack1() {
    return client.cacheGet(TransactionDataField.msrMaskedTrack1);
  }

  public final TransactionData setMsrMaskedTrack1(String value) {
    return client.setOther(value, TransactionDataField.msrMaskedTrack1);
  }

  public final String getMsrMaskedTrack2() {
    return client.cacheGet(TransactionDataField.msrMaskedTrack2);
  }

  public final TransactionData setMsrMaskedTrack2(String value) {
    return client.setOther(value, TransactionDataField.msrMaskedTrack2);
  }

  /**
   * Stored apart from the msr tracks; a manual entry and a swipe can both be present.
   */
  public final String getMaskedManualPan() {
    return client.cacheGet(TransactionDataField.maskedManualPan);
  }

  public final TransactionData setMaskedManualPan(String value) {
    return client.setOther(value, TransactionDataField.maskedManualPan);
  }

  /**
   * The sred container and sred value are independent keys.
   */
  public final String getSredContainer() {
    return client.cacheGet(TransactionDataField.sredContainer);
  }

  public final TransactionData setSredContainer(String value) {
    return client.setOther(value, TransactionDataField.sredContainer);
  }

  public final String getSred() {
    return client.cacheGet(TransactionDataField.sred);
  }

  public final TransactionData setSred(String value) {
    return client.setOther(value, TransactionDataField.sred);
  }

  /**
   * Top-level ksn, distinct from pinBlockKsn and macKsn.
   */
  public final String getKsn() {
    return client.cacheGet(TransactionDataField.ksn);
  }

  public final TransactionData setKsn(String value) {
    return client.setOther(value, TransactionDataField.ksn);
  }

  /**
   * Container string for the transArmor group.
   */
  public final String getTransArmorContainer() {
    return client.cacheGet(TransactionDataField.transArmorContainer);
  }

  public final TransactionData setTransArmorContainer(String value) {
    return client.setOther(value, TransactionDataField.transArmorContainer);
  }

  /**
   * Key and key id are stored as separate Strings with no link enforced here.
   */
  public final String getTransArmorKey() {
    return client.cacheGet(TransactionDataField.transArmorKey);
  }

  public final TransactionData setTransArmorKey(String value) {
    return client.setOther(value, TransactionDataField.transArmorKey);
  }

  public final String getTransArmorKeyId() {
    return client.cacheGet(TransactionDataField.transArmorKeyId);
  }

  public final TransactionData setTransArmorKeyId(String value) {
    return client.setOther(value, TransactionDataField.transArmorKeyId);
  }

  /**
   * Encrypted tracks are opaque Strings to this class; nothing here decrypts them.
   */
  public final String getTransArmorEncryptedTrack1() {
    return client.cacheGet(TransactionDataField.transArmorEncryptedTrack1);
  }

  public final TransactionData setTransArmorEncryptedTrack1(String value) {
    return client.setOther(value, TransactionDataField.transArmorEncryptedTrack1);
  }

  public final String getTransArmorEncryptedTrack2() {
    return client.cacheGet(TransactionDataField.transArmorEncryptedTrack2);
  }

  public final TransactionData setTransArmorEncryptedTrack2(String value) {
    return client.setOther(value, TransactionDataField.transArmorEncryptedTrack2);
  }

  /**
   * Container for the icc fields, a key of its own apart from the individual icc values.
   */
  public final String getIccContainer() {
    return client.cacheGet(TransactionDataField.iccContainer);
  }

  public final TransactionData setIccContainer(String value) {
    return client.setOther(value, TransactionDataField.iccContainer);
  }

  public final String getIccApplicationInterchangeProfile() {
    return client.cacheGet(TransactionDataField.iccApplicationInterchangeProfile);
  }

  public final TransactionData setIccApplicationInterchangeProfile(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationInterchangeProfile);
  }

  public final String getIccMaskedEmv57() {
    return client.cacheGet(TransactionDataField.iccMaskedEmv57);
  }

  public final TransactionData setIccMaskedEmv57(String value) {
    return client.setOther(value, TransactionDataField.iccMaskedEmv57);
  }

  public final String getIccMaskedEmv5A() {
    return client.cacheGet(TransactionDataField.iccMaskedEmv5A);
  }

  public final TransactionData setIccMaskedEmv5A(String value) {
    return client.setOther(value, TransactionDataField.iccMaskedEmv5A);
  }

  public final String getIccApplicationPanSequenceNumber() {
    return client.cacheGet(TransactionDataField.iccApplicationPanSequenceNumber);
  }

  public final TransactionData setIccApplicationPanSequenceNumber(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationPanSequenceNumber);
  }

  /**
   * A String, unlike the Double getAmount; the two are never compared or converted here.
   */
  public final String getIccAmountAuthorized() {
    return client.cacheGet(TransactionDataField.iccAmountAuthorized);
  }

  public final TransactionData setIccAmountAuthorized(String value) {
    return client.setOther(value, TransactionDataField.iccAmountAuthorized);
  }

  /**
   * Currency code and exponent are separate Strings; this class applies neither to any amount.
   */
  public final String getIccTransactionCurrencyCode() {
    return client.cacheGet(TransactionDataField.iccTransactionCurrencyCode);
  }

  public final TransactionData setIccTransactionCurrencyCode(String value) {
    return client.setOther(value, TransactionDataField.iccTransactionCurrencyCode);
  }

  public final String getIccTransactionCurrencyExponent() {
    return client.cacheGet(TransactionDataField.iccTransactionCurrencyExponent);
  }

  public final TransactionData setIccTransactionCurrencyExponent(String value) {
    return client.setOther(value, TransactionDataField.iccTransactionCurrencyExponent);
  }

  public final String getIccApplicationUsageControl() {
    return client.cacheGet(TransactionDataField.iccApplicationUsageControl);
  }

  public final TransactionData setIccApplicationUsageControl(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationUsageControl);
  }

  public final String getIccIssuerActionCodeDefault() {
    return client.cacheGet(TransactionDataField.iccIssuerActionCodeDefault);
  }

  public final TransactionData setIccIssuerActionCodeDefault(String value) {
    return client.setOther(value, TransactionDataField.iccIssuerActionCodeDefault);
  }

  public final String getIccIssuerActionCodeDenial() {
    return client.cacheGet(TransactionDataField.iccIssuerActionCodeDenial);
  }

  public final TransactionData setIccIssuerActionCodeDenial(String value) {
    return client.setOther(value, TransactionDataField.iccIssuerActionCodeDenial);
  }

  public final String getIccIssuerActionCodeOnline() {
    return client.cacheGet(TransactionDataField.iccIssuerActionCodeOnline);
  }

  public final TransactionData setIccIssuerActionCodeOnline(String value) {
    return client.setOther(value, TransactionDataField.iccIssuerActionCodeOnline);
  }

  public final String getIccApplicationLabel() {
    return client.cacheGet(TransactionDataField.iccApplicationLabel);
  }

  public final TransactionData setIccApplicationLabel(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationLabel);
  }

  public final String getIccApplicationCryptogram() {
    return client.cacheGet(TransactionDataField.iccApplicationCryptogram);
  }

  public final TransactionData setIccApplicationCryptogram(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationCryptogram);
  }

  public final String getIccApplicationIdentifierCard() {
    return client.cacheGet(TransactionDataField.iccApplicationIdentifierCard);
  }

  public final TransactionData setIccApplicationIdentifierCard(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationIdentifierCard);
  }

  public final String getIccApplicationIdentifierTerminal() {
    return client.cacheGet(TransactionDataField.iccApplicationIdentifierTerminal);
  }

  public final TransactionData setIccApplicationIdentifierTerminal(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationIdentifierTerminal);
  }

  public final String getIccApplicationTransactionCounter() {
    return client.cacheGet(TransactionDataField.iccApplicationTransactionCounter);
  }

  public final TransactionData setIccApplicationTransactionCounter(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationTransactionCounter);
  }

  public final String getIccApplicationVersionNumber() {
    return client.cacheGet(TransactionDataField.iccApplicationVersionNumber);
  }

  public final TransactionData setIccApplicationVersionNumber(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationVersionNumber);
  }

  public final String getIccCryptogramInformationData() {
    return client.cacheGet(TransactionDataField.iccCryptogramInformationData);
  }

  public final TransactionData setIccCryptogramInformationData(String value) {
    return client.setOther(value, TransactionDataField.iccCryptogramInformationData);
  }

  public final String getIccCvmResults() {
    return client.cacheGet(TransactionDataField.iccCvmResults);
  }

  public final TransactionData setIccCvmResults(String value) {
    return client.setOther(value, TransactionDataField.iccCvmResults);
  }

  public final String getIccInterfaceDeviceSerialNumber() {
    return client.cacheGet(TransactionDataField.iccInterfaceDeviceSerialNumber);
  }

  public final TransactionData setIccInterfaceDeviceSerialNumber(String value) {
    return client.setOther(value, TransactionDataField.iccInterfaceDeviceSerialNumber);
  }

  public final String getIccIssuerApplicationData() {
    return client.cacheGet(TransactionDataField.iccIssuerApplicationData);
  }

  public final TransactionData setIccIssuerApplicationData(String value) {
    return client.setOther(value, TransactionDataField.iccIssuerApplicationData);
  }

  public final String getIccPosEntryModeCode() {
    return client.cacheGet(TransactionDataField.iccPosEntryModeCode);
  }

  public final TransactionData setIccPosEntryModeCode(String value) {
    return client.setOther(value, TransactionDataField.iccPosEntryModeCode);
  }

  public final String getIccTerminalCapabilities() {
    return client.cacheGet(TransactionDataField.iccTerminalCapabilities);
  }

  public final TransactionData setIccTerminalCapabilities(String value) {
    return client.setOther(value, TransactionDataField.iccTerminalCapabilities);
  }

  public final String getIccTerminalCountryCode() {
    return client.cacheGet(TransactionDataField.iccTerminalCountryCode);
  }

  public final TransactionData setIccTerminalCountryCode(String value) {
    return client.setOther(value, TransactionDataField.iccTerminalCountryCode);
  }

  public final String getIccTerminalType() {
    return client.cacheGet(TransactionDataField.iccTerminalType);
  }

  public final TransactionData setIccTerminalType(String value) {
    return client.setOther(value, TransactionDataField.iccTerminalType);
  }

  /**
   * Returned exactly as stored; no bit fields are interpreted here.
   */
  public final String getIccTvr() {
    return client.cacheGet(TransactionDataField.iccTvr);
  }

  public final TransactionData setIccTvr(String value) {
    return client.setOther(value, TransactionDataField.iccTvr);
  }

  /**
   * The icc date is independent of getTransactionDate.
   */
  public final String getIccTransactionDate() {
    return client.cacheGet(TransactionDataField.iccTransactionDate);
  }

  public final TransactionData setIccTransactionDate(String value) {
    return client.setOther(value, TransactionDataField.iccTransactionDate);
  }

  public final String getIccTsi() {
    return client.cacheGet(TransactionDataField.iccTsi);
  }

  public final TransactionData setIccTsi(String value) {
    return client.setOther(value, TransactionDataField.iccTsi);
  }

  public final String getIccTransactionType() {
    return client.cacheGet(TransactionDataField.iccTransactionType);
  }

  public final TransactionData setIccTransactionType(String value) {
    return client.setOther(value, TransactionDataField.iccTransactionType);
  }

  public final String getIccUnpredictableNumber() {
    return client.cacheGet(TransactionDataField.iccUnpredictableNumber);
  }

  public final TransactionData setIccUnpredictableNumber(String value) {
    return client.setOther(value, TransactionDataField.iccUnpredictableNumber);
  }

  public final String getIccTransactionTime() {
    return client.cacheGet(TransactionDataField.iccTransactionTime);
  }

  public final TransactionData setIccTransactionTime(String value) {
    return client.setOther(value, TransactionDataField.iccTransactionTime);
  }

  public final String getIccAdditionalTerminalCapabilities() {
    return client.cacheGet(TransactionDataField.iccAdditionalTerminalCapabilities);
  }

  public final TransactionData setIccAdditionalTerminalCapabilities(String value) {
    return client.setOther(value, TransactionDataField.iccAdditionalTerminalCapabilities);
  }

  public final String getIccTransactionCategoryCode() {
    return client.cacheGet(TransactionDataField.iccTransactionCategoryCode);
  }

  public final TransactionData setIccTransactionCategoryCode(String value) {
    return client.setOther(value, TransactionDataField.iccTransactionCategoryCode);
  }

  public final String getIccIssuerApplicationPreferredName() {
    return client.cacheGet(TransactionDataField.iccIssuerApplicationPreferredName);
  }

  public final TransactionData setIccIssuerApplicationPreferredName(String value) {
    return client.setOther(value, TransactionDataField.iccIssuerApplicationPreferredName);
  }

  /**
   * The chip's name field, independent of the firstName and lastName kept on
   * PaymentRequestCardDetails.
   */
  public final String getIccCardholderName() {
    return client.cacheGet(TransactionDataField.iccCardholderName);
  }

  public final TransactionData setIccCardholderName(String value) {
    return client.setOther(value, TransactionDataField.iccCardholderName);
  }

  public final String getIccApplicationExpirationDate() {
    return client.cacheGet(TransactionDataField.iccApplicationExpirationDate);
  }

  public final TransactionData setIccApplicationExpirationDate(String value) {
    return client.setOther(value, TransactionDataField.iccApplicationExpirationDate);
  }

  public final String getIccIssuerCodeTableIndex() {
    return client.cacheGet(TransactionDataField.iccIssuerCodeTableIndex);
  }

  public final TransactionData setIccIssuerCodeTableIndex(String value) {
    return client.setOther(value, TransactionDataField.iccIssuerCodeTableIndex);
  }

  /**
   * Container for the pin block group; block and ksn follow as separate keys.
   */
  public final String getPinBlockContainer() {
    return client.cacheGet(TransactionDataField.pinBlockContainer);
  }

  public final TransactionData setPinBlockContainer(String value) {
    return client.setOther(value, TransactionDataField.pinBlockContainer);
  }

  public final String getPinBlock() {
    return client.cacheGet(TransactionDataField.pinBlock);
  }

  public final TransactionData setPinBlock(String value) {
    return client.setOther(value, TransactionDataField.pinBlock);
  }

  public final String getPinBlockKsn() {
    return client.cacheGet(TransactionDataField.pinBlockKsn);
  }

  public final TransactionData setPinBlockKsn(String value) {
    return client.setOther(value, TransactionDataField.pinBlockKsn);
  }

  /**
   * Container for the gw group, separate from the enum-typed gateway outcome.
   */
  public final String getGwContainer() {
    return client.cacheGet(TransactionDataField.gwContainer);
  }

  public final TransactionData setGwContainer(String value) {
    return client.setOther(value, TransactionDataField.gwContainer);
  }

  public final String getGwIssuerAuthenticationData() {
    return client.cacheGet(TransactionDataField.gwIssuerAuthenticationData);
  }

  public final TransactionData setGwIssuerAuthenticationData(String value) {
    return client.setOther(value, TransactionDataField.gwIssuerAuthenticationData);
  }

  public final String getGwIssuerScriptTemplate1() {
    return client.cacheGet(TransactionDataField.gwIssuerScriptTemplate1);
  }

  public final TransactionData setGwIssuerScriptTemplate1(String value) {
    return client.setOther(value, TransactionDataField.gwIssuerScriptTemplate1);
  }

  public final String getGwIssuerScriptTemplate2() {
    return client.cacheGet(TransactionDataField.gwIssuerScriptTemplate2);
  }

  public final TransactionData setGwIssuerScriptTemplate2(String value) {
    return client.setOther(value, TransactionDataField.gwIssuerScriptTemplate2);
  }

  /**
   * A String response code, kept apart from gwTxResult; the class does not map one to the other.
   */
  public final String getGwIssuerAuthorizationResponseCode() {
    return client.cacheGet(TransactionDataField.gwIssuerAuthorizationResponseCode);
  }

  public final TransactionData setGwIssuerAuthorizationResponseCode(String value) {
    return client.setOther(value, TransactionDataField.gwIssuerAuthorizationResponseCode);
  }

  public final String getGwMessageControlField() {
    return client.cacheGet(TransactionDataField.gwMessageControlField);
  }

  public final TransactionData setGwMessageControlField(String value) {
    return client.setOther(value, TransactionDataField.gwMessageControlField);
  }

  /**
   * mac and macKsn are independent Strings; nothing here computes or checks the mac.
   */
  public final String getMac() {
    return client.cacheGet(TransactionDataField.mac);
  }

  public final TransactionData setMac(String value) {
    return client.setOther(value, TransactionDataField.mac);
  }

  public final String getMacKsn() {
    return client.cacheGet(TransactionDataField.macKsn);
  }

  public final TransactionData setMacKsn(String value) {
    return client.setOther(value, TransactionDataField.macKsn);
  }

  /**
   * Performs no checks, so any mix of the 76 fields, including none, passes.
   */
  @Override
  public void validate() {
  }

  /**
   * Parcel creator; restoration must read the payload, then the bundle, then the change log.
   */
  public static final Parcelable.Creator<TransactionData> CREATOR = new Parcelable.Creator<TransactionData>() {
    @Override
    public TransactionData createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      TransactionData temp = new TransactionData(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The bundle is read with the class loader of this anonymous creator, while the change log
      // after it passes no loader.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // Returns an array of nulls of the given size, as Parcelable requires.
    @Override
    public TransactionData[] newArray(int size) {
      return new TransactionData[size];
    }
  };

  /**
   * PaymentRequestCardDetails hands this creator to RecordExtractionStrategy, so a nested
   * transactionData object is rebuilt through the payload constructor here.
   */
  public static final JSONifiable.Creator<TransactionData> JSON_CREATOR = new JSONifiable.Creator<TransactionData>() {
    @Override
    public TransactionData create(JSONObject in) {
      return new TransactionData(in);
    }

    @Override
    public Class<TransactionData> getCreatedClass() {
      return TransactionData.class;
    }
  };
}
