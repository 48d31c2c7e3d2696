/*
 * Holds per-transaction terminal settings as a JSON-backed record that can cross an Android Parcel
 * or be built from a JSONObject. A single GenericClient stores every value. Getters pass a
 * TransactionSettingsField constant to cacheGet, scalar and enum setters use setOther, and the two
 * suggestion lists use setArrayRecord. Four isNotNull helpers report whether a value is present at
 * all, apart from what it is. CREATOR restores the JSON payload first and then the bundle and
 * change log, and JSON_CREATOR lets other records nest this one.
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
import com.calvotro.sdk.extractors.RecordListExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;
import com.calvotro.sdk.v3.merchant.CashbackSuggestion;
import com.calvotro.sdk.v3.merchant.TipSuggestion;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Settings that apply to each transaction a terminal takes.
 */
public class TransactionSettings extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Strategies here are BasicExtractionStrategy for Integer, Boolean, Long and raw Map values,
   * EnumExtractionStrategy for DataEntryLocation and TipMode, and RecordListExtractionStrategy for
   * the two suggestion lists. No field uses RecordExtractionStrategy, which is why setRecord never
   * appears in this class.
   */
  enum TransactionSettingsField implements ExtractionStrategyEnum {
    /**
     * A single Integer, read through the basic strategy with no further decoding here.
     */
    cardEntryMethods(BasicExtractionStrategy.instance(Integer.class)),
    disableCashBack(BasicExtractionStrategy.instance(Boolean.class)),
    cloverShouldHandleReceipts(BasicExtractionStrategy.instance(Boolean.class)),
    forcePinEntryOnSwipe(BasicExtractionStrategy.instance(Boolean.class)),
    disableRestartTransactionOnFailure(BasicExtractionStrategy.instance(Boolean.class)),
    allowOfflinePayment(BasicExtractionStrategy.instance(Boolean.class)),
    approveOfflinePaymentWithoutPrompt(BasicExtractionStrategy.instance(Boolean.class)),
    forceOfflinePayment(BasicExtractionStrategy.instance(Boolean.class)),
    /**
     * signatureThreshold and tippableAmount are both Long values, stored and returned as given
     * with no range check.
     */
    signatureThreshold(BasicExtractionStrategy.instance(Long.class)),
    signatureEntryLocation(EnumExtractionStrategy.instance(DataEntryLocation.class)),
    tipMode(EnumExtractionStrategy.instance(TipMode.class)),
    tippableAmount(BasicExtractionStrategy.instance(Long.class)),
    disableReceiptSelection(BasicExtractionStrategy.instance(Boolean.class)),
    disableDuplicateCheck(BasicExtractionStrategy.instance(Boolean.class)),
    remoteConfirmationRequired(BasicExtractionStrategy.instance(Boolean.class)),
    enableKioskMode(BasicExtractionStrategy.instance(Boolean.class)),
    /**
     * The tipSuggestions and cashbackSuggestions lists are built with the JSON_CREATOR of types
     * from the merchant package.
     */
    tipSuggestions(RecordListExtractionStrategy.instance(TipSuggestion.JSON_CREATOR)),
    cashbackSuggestions(RecordListExtractionStrategy.instance(CashbackSuggestion.JSON_CREATOR)),
    /**
     * The strategy is given the raw Map.class. The String-to-String typing of the getter and
     * setter is not checked by the strategy itself.
     */
    regionalExtras(BasicExtractionStrategy.instance(Map.class)),
    tenderOptions(BasicExtractionStrategy.instance(Map.class)),
    ;

    private final ExtractionStrategy strategy;

    TransactionSettingsField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Sole holder of the settings' state, created with a reference back to this object; every
   * accessor and both creators reach the values through it.
   */
  private final GenericClient<TransactionSettings> client = new GenericClient<TransactionSettings>(this);

  @Override
  protected GenericClient getGenericClient() {
    // Exposes this same client to GenericParcelable, so the superclass acts on the values set
    // here.
    return client;
  }

  public TransactionSettings() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public TransactionSettings(JSONObject payload) {
    this();
    // The client field already exists when this runs, since field initializers come before
    // constructor bodies.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final Integer getCardEntryMethods() {
    return client.cacheGet(TransactionSettingsField.cardEntryMethods);
  }

  public final TransactionSettings setCardEntryMethods(Integer value) {
    return client.setOther(value, TransactionSettingsField.cardEntryMethods);
  }

  /**
   * The boxed Boolean lets a caller tell an unset flag (null) from an explicit false. Unboxing it
   * straight into a boolean throws NullPointerException when it is null.
   */
  public final Boolean getDisableCashBack() {
    return client.cacheGet(TransactionSettingsField.disableCashBack);
  }

  public final TransactionSettings setDisableCashBack(Boolean value) {
    return client.setOther(value, TransactionSettingsField.disableCashBack);
  }

  public final Boolean getCloverShouldHandleReceipts() {
    return client.cacheGet(TransactionSettingsField.cloverShouldHandleReceipts);
  }

  public final TransactionSettings setCloverShouldHandleReceipts(Boolean value) {
    return client.setOther(value, TransactionSettingsField.cloverShouldHandleReceipts);
  }

  public final Boolean getForcePinEntryOnSwipe() {
    return client.cacheGet(TransactionSettingsField.forcePinEntryOnSwipe);
  }

  public final TransactionSettings setForcePinEntryOnSwipe(Boolean value) {
    return client.setOther(value, TransactionSettingsField.forcePinEntryOnSwipe);
  }

  public final Boolean getDisableRestartTransactionOnFailure() {
    return client.cacheGet(TransactionSettingsField.disableRestartTransactionOnFailure);
  }

  public final TransactionSettings setDisableRestartTransactionOnFailure(Boolean value) {
    return client.setOther(value, TransactionSettingsField.disableRestartTransactionOnFailure);
  }

  public final Boolean getAllowOfflinePayment() {
    return client.cacheGet(TransactionSettingsField.allowOfflinePayment);
  }

  public final TransactionSettings setAllowOfflinePayment(Boolean value) {
    return client.setOther(value, TransactionSettingsField.allowOfflinePayment);
  }

  public final Boolean getApproveOfflinePaymentWithoutPrompt() {
    return client.cacheGet(TransactionSettingsField.approveOfflinePaymentWithoutPrompt);
  }

  public final TransactionSettings setApproveOfflinePaymentWithoutPrompt(Boolean value) {
    return client.setOther(value, TransactionSettingsField.approveOfflinePaymentWithoutPrompt);
  }

  public final Boolean getForceOfflinePayment() {
    return client.cacheGet(TransactionSettingsField.forceOfflinePayment);
  }

  public final TransactionSettings setForceOfflinePayment(Boolean value) {
    return client.setOther(value, TransactionSettingsField.forceOfflinePayment);
  }

  public final Long getSignatureThreshold() {
    return client.cacheGet(TransactionSettingsField.signatureThreshold);
  }

  /**
   * Takes a Long. Passing null goes to setOther like any other value, so a threshold can be
   * cleared as well as set.
   */
  public final TransactionSettings setSignatureThreshold(Long value) {
    return client.setOther(value, TransactionSettingsField.signatureThreshold);
  }

  public final DataEntryLocation getSignatureEntryLocation() {
    return client.cacheGet(TransactionSettingsField.signatureEntryLocation);
  }

  public final TransactionSettings setSignatureEntryLocation(DataEntryLocation value) {
    return client.setOther(value, TransactionSettingsField.signatureEntryLocation);
  }

  public final TipMode getTipMode() {
    return client.cacheGet(TransactionSettingsField.tipMode);
  }

  public final TransactionSettings setTipMode(TipMode value) {
    // Stored through setOther like the other enum field, signatureEntryLocation.
    return client.setOther(value, TransactionSettingsField.tipMode);
  }

  public final Long getTippableAmount() {
    return client.cacheGet(TransactionSettingsField.tippableAmount);
  }

  public final TransactionSettings setTippableAmount(Long value) {
    return client.setOther(value, TransactionSettingsField.tippableAmount);
  }

  public final Boolean getDisableReceiptSelection() {
    return client.cacheGet(TransactionSettingsField.disableReceiptSelection);
  }

  public final TransactionSettings setDisableReceiptSelection(Boolean value) {
    return client.setOther(value, TransactionSettingsField.disableReceiptSelection);
  }

  public final Boolean getDisableDuplicateCheck() {
    return client.cacheGet(TransactionSettingsField.disableDuplicateCheck);
  }

  public final TransactionSettings setDisableDuplicateCheck(Boolean value) {
    return client.setOther(value, TransactionSettingsField.disableDuplicateCheck);
  }

  public final Boolean getRemoteConfirmationRequired() {
    return client.cacheGet(TransactionSettingsField.remoteConfirmationRequired);
  }

  public final TransactionSettings setRemoteConfirmationRequired(Boolean value) {
    return client.setOther(value, TransactionSettingsField.remoteConfirmationRequired);
  }

  public final Boolean getEnableKioskMode() {
    return client.cacheGet(TransactionSettingsField.enableKioskMode);
  }

  public final TransactionSettings setEnableKioskMode(Boolean value) {
    return client.setOther(value, TransactionSettingsField.enableKioskMode);
  }

  public final List<TipSuggestion> getTipSuggestions() {
    return client.cacheGet(TransactionSettingsField.tipSuggestions);
  }

  public final TransactionSettings setTipSuggestions(List<TipSuggestion> value) {
    // Uses setArrayRecord to match the RecordListExtractionStrategy of tipSuggestions.
    // cashbackSuggestions below follows the same pairing.
    return client.setArrayRecord(value, TransactionSettingsField.tipSuggestions);
  }

  public final List<CashbackSuggestion> getCashbackSuggestions() {
    return client.cacheGet(TransactionSettingsField.cashbackSuggestions);
  }

  public final TransactionSettings setCashbackSuggestions(List<CashbackSuggestion> value) {
    return client.setArrayRecord(value, TransactionSettingsField.cashbackSuggestions);
  }

  /**
   * The Map<String, String> type comes only from this declaration; cacheGet gives back whatever
   * the raw Map strategy yields.
   */
  public final Map<String, String> getRegionalExtras() {
    return client.cacheGet(TransactionSettingsField.regionalExtras);
  }

  public final TransactionSettings setRegionalExtras(Map<String, String> value) {
    return client.setOther(value, TransactionSettingsField.regionalExtras);
  }

  public final Map<String, String> getTenderOptions() {
    return client.cacheGet(TransactionSettingsField.tenderOptions);
  }

  public final TransactionSettings setTenderOptions(Map<String, String> value) {
    return client.setOther(value, TransactionSettingsField.tenderOptions);
  }

  /**
   * True whenever the getter returns any value, false or true alike. It reports that the flag was
   * given, not what it says. Only four fields have such a helper: forcePinEntryOnSwipe,
   * forceOfflinePayment, disableCashBack and tipMode.
   */
  public final boolean isNotNullForcePinEntryOnSwipe() {
    return getForcePinEntryOnSwipe() != null;
  }

  public final boolean isNotNullForceOfflinePayment() {
    return getForceOfflinePayment() != null;
  }

  public final boolean isNotNullDisableCashBack() {
    return getDisableCashBack() != null;
  }

  /**
   * TipMode.NO_TIP still counts as present. After setTipMode(TipMode.NO_TIP) this returns true,
   * even though the mode asks for no tip.
   */
  public final boolean isNotNullTipMode() {
    return getTipMode() != null;
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<TransactionSettings> CREATOR = new Parcelable.Creator<TransactionSettings>() {
    @Override
    public TransactionSettings createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      TransactionSettings temp = new TransactionSettings(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // getClass() is the anonymous Creator class, so this bundle is read with that class's
      // loader. The change log after it is read with no loader argument.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public TransactionSettings[] newArray(int size) {
      return new TransactionSettings[size];
    }
  };

  /**
   * Lets a record strategy in another type build these settings from a nested JSONObject, as the
   * suggestion fields above do with TipSuggestion.JSON_CREATOR.
   */
  public static final JSONifiable.Creator<TransactionSettings> JSON_CREATOR = new JSONifiable.Creator<TransactionSettings>() {
    @Override
    public TransactionSettings create(JSONObject in) {
      return new TransactionSettings(in);
    }

    @Override
    public Class<TransactionSettings> getCreatedClass() {
      return TransactionSettings.class;
    }
  };
}
