/*
 * Holds payment processing settings as a JSON-backed record. It has identity and version strings,
 * and parallel online and offline groups for capture mode, completion exchange policy, delay,
 * retry limit and whether to complete failed or declined transactions. It also has a list of
 * MessageItem records and three flags for card data and totals. Every getter reads through the
 * per-instance GenericClient's cache and every setter writes through it, keyed by a
 * PaymentProcessingConfigField constant whose extraction strategy decides the value's type.
 * Instances come from the no-argument constructor, a JSON string, a JSONObject or a Parcel through
 * CREATOR.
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
import com.calvotro.sdk.extractors.RecordListExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import java.util.List;

import org.json.JSONObject;

public class PaymentProcessingConfig extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Rebuilds an instance from a parcel in three fixed steps. The wrapped JSON object becomes the
   * backing data, then the value bundle is read with this creator's class loader, then the
   * change-log bundle. Changing the order would misalign every later read.
   */
  public static final Parcelable.Creator<PaymentProcessingConfig> CREATOR = new Parcelable.Creator<PaymentProcessingConfig>() {
    public final PaymentProcessingConfig createFromParcel(final Parcel source) {
      final var wrapper = JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(source);
      final var out = new PaymentProcessingConfig(wrapper.unwrap());
      out.getGenericClient().setBundle(source.readBundle(getClass().getClassLoader()));
      out.getGenericClient().setChangeLog(source.readBundle());
      return out;
    }

    public final PaymentProcessingConfig[] newArray(final int size) {
      return new PaymentProcessingConfig[size];
    }
  };

  /**
   * The single store behind all getters and setters. It is set in a field initializer so that both
   * JSON constructors can use it right after calling this().
   */
  private final GenericClient<PaymentProcessingConfig> client = new GenericClient<>(this);

  static {
    new JSONifiable.Creator<PaymentProcessingConfig>(){
      @Override public Class<PaymentProcessingConfig> getCreatedClass() {
        return PaymentProcessingConfig.class;
      }
      @Override public PaymentProcessingConfig create(JSONObject jsonObject) {
        return new PaymentProcessingConfig(jsonObject);
      }
    };
  }

  //region Read property access
  public final String getIdentification() {
    // Each getter casts the cached value to the type its field's strategy produces, so a cast here
    // must match the strategy declared in PaymentProcessingConfigField.
    return (String) getGenericClient().cacheGet(PaymentProcessingConfigField.identification);
  }

  public final String getTerminalManagerId() {
    return (String) getGenericClient().cacheGet(PaymentProcessingConfigField.terminalManagerId);
  }

  public final String getVersion() {
    return (String) getGenericClient().cacheGet(PaymentProcessingConfigField.version);
  }

  public final OnlineTxFinancialCapture getOnlineTxFinancialCapture() {
    // This field uses EnumExtractionStrategy, so the cached value is an OnlineTxFinancialCapture
    // constant, which makes this cast hold.
    return (OnlineTxFinancialCapture) getGenericClient().cacheGet(PaymentProcessingConfigField.onlineTxFinancialCapture);
  }

  public final ExchangePolicy getOnlineTxCompletionExchangePolicy() {
    // The online and offline policies share the ExchangePolicy type but are stored under separate
    // fields.
    return (ExchangePolicy) getGenericClient().cacheGet(PaymentProcessingConfigField.onlineTxCompletionExchangePolicy);
  }

  public final String getOnlineDelay() {
    // The delay is kept as a String, not a number; this class does no parsing of it.
    return (String) getGenericClient().cacheGet(PaymentProcessingConfigField.onlineDelay);
  }

  public final Integer getOnlineMaxRetries() {
    // The boxed Integer and Boolean return types allow null, so unboxing a null result straight
    // into int or boolean throws NullPointerException.
    return (Integer) getGenericClient().cacheGet(PaymentProcessingConfigField.onlineMaxRetries);
  }

  public final Boolean getCompleteFailedOnlineTx() {
    // Each completion flag exists in an online and an offline variant, and each variant is read
    // from its own field.
    return (Boolean) getGenericClient().cacheGet(PaymentProcessingConfigField.completeFailedOnlineTx);
  }

  public final Boolean getCompleteDeclinedOnlineTx() {
    return (Boolean) getGenericClient().cacheGet(PaymentProcessingConfigField.completeDeclinedOnlineTx);
  }

  public final OfflineTxFinancialCapture getOfflineTxFinancialCapture() {
    return (OfflineTxFinancialCapture) getGenericClient().cacheGet(PaymentProcessingConfigField.offlineTxFinancialCapture);
  }

  public final ExchangePolicy getOfflineTxCompletionExchangePolicy() {
    return (ExchangePolicy) getGenericClient().cacheGet(PaymentProcessingConfigField.offlineTxCompletionExchangePolicy);
  }

  public final String getOfflineDelay() {
    return (String) getGenericClient().cacheGet(PaymentProcessingConfigField.offlineDelay);
  }

  public final Integer getOfflineMaxRetries() {
    return (Integer) getGenericClient().cacheGet(PaymentProcessingConfigField.offlineMaxRetries);
  }

  public final Boolean getCompleteFailedOfflineTx() {
    return (Boolean) getGenericClient().cacheGet(PaymentProcessingConfigField.completeFailedOfflineTx);
  }

  public final Boolean getCompleteDeclinedOfflineTx() {
    return (Boolean) getGenericClient().cacheGet(PaymentProcessingConfigField.completeDeclinedOfflineTx);
  }

  public final java.util.List<MessageItem> getMessageItems() {
    // Unchecked cast: RecordListExtractionStrategy builds the list elements through
    // MessageItem.jsonCreator, one MessageItem for each JSON object.
    return (java.util.List<MessageItem>) getGenericClient().cacheGet(PaymentProcessingConfigField.messageItems);
  }

  public final Boolean getProtectedCardData() {
    return (Boolean) getGenericClient().cacheGet(PaymentProcessingConfigField.protectedCardData);
  }

  public final Boolean getSplitTotals() {
    return (Boolean) getGenericClient().cacheGet(PaymentProcessingConfigField.splitTotals);
  }

  public final Boolean getTotalsPerCurrency() {
    return (Boolean) getGenericClient().cacheGet(PaymentProcessingConfigField.totalsPerCurrency);
  }
  //endregion

  //region Constructors (and init)
  public PaymentProcessingConfig() {
  }

  /**
   * Hands the shared client to GenericParcelable; the raw return type drops the generic parameter.
   */
  @Override protected GenericClient getGenericClient() {
    return this.client;
  }

  @SuppressWarnings({"WeakerAccess"})
  public PaymentProcessingConfig(final String jsonString) throws IllegalArgumentException {
    this();
    // Parses the string into the backing JSON object. The throws clause names
    // IllegalArgumentException as the failure callers should expect for a string that
    // initJsonObject cannot use.
    getGenericClient().initJsonObject(jsonString);
  }

  @SuppressWarnings({"WeakerAccess"})
  public PaymentProcessingConfig(final JSONObject jsonObject) {
    this();
    // Adopts the given JSONObject as the backing data; no validation happens here.
    getGenericClient().setJsonObject(jsonObject);
  }
  //endregion

  //region JSONifiable interface implementation
  @Override public JSONObject getJSONObject() {
    return client.getJSONObject();
  }
  //endregion

  //region Write property access
  public final PaymentProcessingConfig setIdentification(String value) {
    // Scalar and enum setters pass the value to setOther with the matching field constant, and the
    // value's type must agree with that field's strategy.
    return client.setOther(value, PaymentProcessingConfigField.identification);
  }

  public final PaymentProcessingConfig setTerminalManagerId(String value) {
    return client.setOther(value, PaymentProcessingConfigField.terminalManagerId);
  }

  public final PaymentProcessingConfig setVersion(String value) {
    return client.setOther(value, PaymentProcessingConfigField.version);
  }

  public final PaymentProcessingConfig setOnlineTxFinancialCapture(OnlineTxFinancialCapture value) {
    return client.setOther(value, PaymentProcessingConfigField.onlineTxFinancialCapture);
  }

  public final PaymentProcessingConfig setOnlineTxCompletionExchangePolicy(ExchangePolicy value) {
    return client.setOther(value, PaymentProcessingConfigField.onlineTxCompletionExchangePolicy);
  }

  public final PaymentProcessingConfig setOnlineDelay(String value) {
    return client.setOther(value, PaymentProcessingConfigField.onlineDelay);
  }

  public final PaymentProcessingConfig setOnlineMaxRetries(Integer value) {
    return client.setOther(value, PaymentProcessingConfigField.onlineMaxRetries);
  }

  public final PaymentProcessingConfig setCompleteFailedOnlineTx(Boolean value) {
    return client.setOther(value, PaymentProcessingConfigField.completeFailedOnlineTx);
  }

  public final PaymentProcessingConfig setCompleteDeclinedOnlineTx(Boolean value) {
    return client.setOther(value, PaymentProcessingConfigField.completeDeclinedOnlineTx);
  }

  public final PaymentProcessingConfig setOfflineTxFinancialCapture(OfflineTxFinancialCapture value) {
    return client.setOther(value, PaymentProcessingConfigField.offlineTxFinancialCapture);
  }

  public final PaymentProcessingConfig setOfflineTxCompletionExchangePolicy(ExchangePolicy value) {
    return client.setOther(value, PaymentProcessingConfigField.offlineTxCompletionExchangePolicy);
  }

  public final PaymentProcessingConfig setOfflineDelay(String value) {
    return client.setOther(value, PaymentProcessingConfigField.offlineDelay);
  }

  public final PaymentProcessingConfig setOfflineMaxRetries(Integer value) {
    return client.setOther(value, PaymentProcessingConfigField.offlineMaxRetries);
  }

  public final PaymentProcessingConfig setCompleteFailedOfflineTx(Boolean value) {
    return client.setOther(value, PaymentProcessingConfigField.completeFailedOfflineTx);
  }

  public final PaymentProcessingConfig setCompleteDeclinedOfflineTx(Boolean value) {
    return client.setOther(value, PaymentProcessingConfigField.completeDeclinedOfflineTx);
  }

  public final PaymentProcessingConfig setMessageItems(java.util.List<MessageItem> value) {
    // This is the only setter that uses setArrayRecord instead of setOther, which matches the
    // RecordListExtractionStrategy declared for messageItems.
    return client.setArrayRecord(value, PaymentProcessingConfigField.messageItems);
  }

  public final PaymentProcessingConfig setProtectedCardData(Boolean value) {
    return client.setOther(value, PaymentProcessingConfigField.protectedCardData);
  }

  public final PaymentProcessingConfig setSplitTotals(Boolean value) {
    return client.setOther(value, PaymentProcessingConfigField.splitTotals);
  }

  public final PaymentProcessingConfig setTotalsPerCurrency(Boolean value) {
    return client.setOther(value, PaymentProcessingConfigField.totalsPerCurrency);
  }
  //endregion

  //region Other public methods
  @Override public void validate() {
  }
  //endregion

  //region Field definitions
  enum PaymentProcessingConfigField implements ExtractionStrategyEnum {
    /**
     * Each constant names one field and the strategy that types its value; the getters and setters
     * above refer to these constants.
     */
    identification(BasicExtractionStrategy.instance(String.class)),
    terminalManagerId(BasicExtractionStrategy.instance(String.class)),
    version(BasicExtractionStrategy.instance(String.class)),
    /**
     * Enum-valued fields use EnumExtractionStrategy with the enum class, which matches the casts
     * in the getters.
     */
    onlineTxFinancialCapture(EnumExtractionStrategy.instance(OnlineTxFinancialCapture.class)),
    onlineTxCompletionExchangePolicy(EnumExtractionStrategy.instance(ExchangePolicy.class)),
    onlineDelay(BasicExtractionStrategy.instance(String.class)),
    /**
     * The retry limits are Integers while the delays stay Strings, so the two settings in each
     * online or offline group have different types.
     */
    onlineMaxRetries(BasicExtractionStrategy.instance(Integer.class)),
    completeFailedOnlineTx(BasicExtractionStrategy.instance(Boolean.class)),
    completeDeclinedOnlineTx(BasicExtractionStrategy.instance(Boolean.class)),
    offlineTxFinancialCapture(EnumExtractionStrategy.instance(OfflineTxFinancialCapture.class)),
    offlineTxCompletionExchangePolicy(EnumExtractionStrategy.instance(ExchangePolicy.class)),
    offlineDelay(BasicExtractionStrategy.instance(String.class)),
    offlineMaxRetries(BasicExtractionStrategy.instance(Integer.class)),
    completeFailedOfflineTx(BasicExtractionStrategy.instance(Boolean.class)),
    completeDeclinedOfflineTx(BasicExtractionStrategy.instance(Boolean.class)),
    /**
     * The record list uses RecordListExtractionStrategy with MessageItem.jsonCreator, which builds
     * each MessageItem from its JSON object.
     */
    messageItems(RecordListExtractionStrategy.instance(MessageItem.jsonCreator)),
    protectedCardData(BasicExtractionStrategy.instance(Boolean.class)),
    splitTotals(BasicExtractionStrategy.instance(Boolean.class)),
    totalsPerCurrency(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy extractionStrategy;

    PaymentProcessingConfigField(ExtractionStrategy extractionStrategy) {
      this.extractionStrategy = extractionStrategy;
    }

    /**
     * Returns the strategy fixed when the constant was created.
     */
    @Override public final ExtractionStrategy getExtractionStrategy() {
      return this.extractionStrategy;
    }
  }
  //endregion Field definitions
}
