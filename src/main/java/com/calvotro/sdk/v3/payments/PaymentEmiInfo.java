/*
 * Holds instalment terms for a payment in a JSON object kept by the instance's GenericClient. Each
 * value has a typed getter and a setOther-based setter, keyed by a PaymentEmiInfoField constant.
 * The values are stored side by side and nothing here derives one from another, so totalAmount,
 * amountPerMonth and interestAmount keep whatever the payload or a setter supplied. Payment's
 * emiInfo field builds this type through JSON_CREATOR, and CREATOR restores it from a parcel.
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
 * Instalment (EMI) terms chosen for a payment.
 */
public class PaymentEmiInfo extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Most constants are Long, but tenure is Integer and interestRate is Double, so the getters
   * return three different numeric wrapper types.
   */
  enum PaymentEmiInfoField implements ExtractionStrategyEnum {
    /**
     * mobileNumber and indicator are plain Strings; this class applies no format check to either.
     */
    mobileNumber(BasicExtractionStrategy.instance(String.class)),
    indicator(BasicExtractionStrategy.instance(String.class)),
    transactionAmount(BasicExtractionStrategy.instance(Long.class)),
    productAmount(BasicExtractionStrategy.instance(Long.class)),
    discountAmount(BasicExtractionStrategy.instance(Long.class)),
    /**
     * Unlike the Long amounts, tenure is an Integer, so passing a Long to setTenure does not
     * compile.
     */
    tenure(BasicExtractionStrategy.instance(Integer.class)),
    interestRate(BasicExtractionStrategy.instance(Double.class)),
    interestAmount(BasicExtractionStrategy.instance(Long.class)),
    processingFee(BasicExtractionStrategy.instance(Long.class)),
    totalAmount(BasicExtractionStrategy.instance(Long.class)),
    amountPerMonth(BasicExtractionStrategy.instance(Long.class)),
    ;

    private final ExtractionStrategy strategy;

    PaymentEmiInfoField(ExtractionStrategy strategy) {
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
  private final GenericClient<PaymentEmiInfo> client = new GenericClient<PaymentEmiInfo>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public PaymentEmiInfo() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public PaymentEmiInfo(JSONObject payload) {
    // this() runs first so the client exists when setJsonObject is called.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getMobileNumber() {
    return client.cacheGet(PaymentEmiInfoField.mobileNumber);
  }

  public final PaymentEmiInfo setMobileNumber(String value) {
    return client.setOther(value, PaymentEmiInfoField.mobileNumber);
  }

  public final String getIndicator() {
    return client.cacheGet(PaymentEmiInfoField.indicator);
  }

  public final PaymentEmiInfo setIndicator(String value) {
    return client.setOther(value, PaymentEmiInfoField.indicator);
  }

  public final Long getTransactionAmount() {
    return client.cacheGet(PaymentEmiInfoField.transactionAmount);
  }

  public final PaymentEmiInfo setTransactionAmount(Long value) {
    return client.setOther(value, PaymentEmiInfoField.transactionAmount);
  }

  public final Long getProductAmount() {
    return client.cacheGet(PaymentEmiInfoField.productAmount);
  }

  public final PaymentEmiInfo setProductAmount(Long value) {
    return client.setOther(value, PaymentEmiInfoField.productAmount);
  }

  public final Long getDiscountAmount() {
    return client.cacheGet(PaymentEmiInfoField.discountAmount);
  }

  public final PaymentEmiInfo setDiscountAmount(Long value) {
    return client.setOther(value, PaymentEmiInfoField.discountAmount);
  }

  /**
   * Returns the Integer wrapper, so unboxing a null result into an int throws
   * NullPointerException.
   */
  public final Integer getTenure() {
    return client.cacheGet(PaymentEmiInfoField.tenure);
  }

  public final PaymentEmiInfo setTenure(Integer value) {
    return client.setOther(value, PaymentEmiInfoField.tenure);
  }

  /**
   * The rate is returned as stored, with no rounding or scaling in this class.
   */
  public final Double getInterestRate() {
    return client.cacheGet(PaymentEmiInfoField.interestRate);
  }

  public final PaymentEmiInfo setInterestRate(Double value) {
    return client.setOther(value, PaymentEmiInfoField.interestRate);
  }

  public final Long getInterestAmount() {
    return client.cacheGet(PaymentEmiInfoField.interestAmount);
  }

  public final PaymentEmiInfo setInterestAmount(Long value) {
    return client.setOther(value, PaymentEmiInfoField.interestAmount);
  }

  public final Long getProcessingFee() {
    return client.cacheGet(PaymentEmiInfoField.processingFee);
  }

  public final PaymentEmiInfo setProcessingFee(Long value) {
    return client.setOther(value, PaymentEmiInfoField.processingFee);
  }

  public final Long getTotalAmount() {
    return client.cacheGet(PaymentEmiInfoField.totalAmount);
  }

  /**
   * Like every setter here, it writes through setOther and returns the client's result typed as
   * PaymentEmiInfo, so setter calls can be chained.
   */
  public final PaymentEmiInfo setTotalAmount(Long value) {
    return client.setOther(value, PaymentEmiInfoField.totalAmount);
  }

  public final Long getAmountPerMonth() {
    return client.cacheGet(PaymentEmiInfoField.amountPerMonth);
  }

  public final PaymentEmiInfo setAmountPerMonth(Long value) {
    return client.setOther(value, PaymentEmiInfoField.amountPerMonth);
  }

  /**
   * The body is empty, so validate accepts any combination of amounts, tenure and rate.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<PaymentEmiInfo> CREATOR = new Parcelable.Creator<PaymentEmiInfo>() {
    @Override
    public PaymentEmiInfo createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      PaymentEmiInfo temp = new PaymentEmiInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator, getClass() is the creator's class, so the bundle uses the
      // class loader that loaded this SDK code.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      // The change log is read without a class loader, unlike the bundle above.
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public PaymentEmiInfo[] newArray(int size) {
      return new PaymentEmiInfo[size];
    }
  };

  public static final JSONifiable.Creator<PaymentEmiInfo> JSON_CREATOR = new JSONifiable.Creator<PaymentEmiInfo>() {
    @Override
    public PaymentEmiInfo create(JSONObject in) {
      // Delegates to the payload constructor, so no parsing or validation happens here.
      return new PaymentEmiInfo(in);
    }

    @Override
    public Class<PaymentEmiInfo> getCreatedClass() {
      return PaymentEmiInfo.class;
    }
  };
}
