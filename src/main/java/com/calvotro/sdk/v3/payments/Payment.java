/*
 * Represents one payment as a JSON object kept by the instance's GenericClient, with typed
 * accessors for its amounts, identifiers, result and nested records. Each accessor passes a
 * PaymentField constant to the client, and getters read through cacheGet. Setters use setOther for
 * plain values, enums and the attribute map, setRecord for single nested records, and
 * setArrayRecord for lists of records. Each nested type, among them DCCInfo, PaymentEmiInfo,
 * GermanInfo, CashAdvanceExtra and LineItemPayment, is built through its own JSON_CREATOR. CREATOR
 * restores the payload, bundle and change log from a parcel.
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
import com.calvotro.sdk.extractors.RecordListExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;
import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.sdk.v3.base.Tender;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A payment of an order, with its card transaction and the amounts it carries.
 */
public class Payment extends GenericParcelable implements JSONifiable, Validator {

  /**
   * The strategy kind of each constant decides which client call its setter uses: Basic and Enum
   * pair with setOther, Record with setRecord, and RecordList with setArrayRecord; the setters
   * below keep that pairing throughout.
   */
  enum PaymentField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    /**
     * order and employee share the Reference type and its creator, so they are read the same way
     * and differ only in their constant.
     */
    order(RecordExtractionStrategy.instance(Reference.JSON_CREATOR)),
    employee(RecordExtractionStrategy.instance(Reference.JSON_CREATOR)),
    /**
     * The amount fields are separate Long values; nothing in this class sums them or checks one
     * against another.
     */
    amount(BasicExtractionStrategy.instance(Long.class)),
    tipAmount(BasicExtractionStrategy.instance(Long.class)),
    taxAmount(BasicExtractionStrategy.instance(Long.class)),
    cashbackAmount(BasicExtractionStrategy.instance(Long.class)),
    cashTendered(BasicExtractionStrategy.instance(Long.class)),
    externalPaymentId(BasicExtractionStrategy.instance(String.class)),
    externalReferenceId(BasicExtractionStrategy.instance(String.class)),
    createdTime(BasicExtractionStrategy.instance(Long.class)),
    offline(BasicExtractionStrategy.instance(Boolean.class)),
    /**
     * result is read through an EnumExtractionStrategy bound to Result, yet its setter uses
     * setOther like the scalar fields.
     */
    result(EnumExtractionStrategy.instance(Result.class)),
    tender(RecordExtractionStrategy.instance(Tender.JSON_CREATOR)),
    cardTransaction(RecordExtractionStrategy.instance(CardTransaction.JSON_CREATOR)),
    /**
     * List fields use RecordListExtractionStrategy with the element type's creator; for example,
     * LineItemPayment.JSON_CREATOR builds each entry of lineItemPayments.
     */
    refunds(RecordListExtractionStrategy.instance(Refund.JSON_CREATOR)),
    taxRates(RecordListExtractionStrategy.instance(PaymentTaxRate.JSON_CREATOR)),
    lineItemPayments(RecordListExtractionStrategy.instance(LineItemPayment.JSON_CREATOR)),
    serviceCharge(RecordExtractionStrategy.instance(ServiceChargeAmount.JSON_CREATOR)),
    additionalCharges(RecordListExtractionStrategy.instance(AdditionalChargeAmount.JSON_CREATOR)),
    dccInfo(RecordExtractionStrategy.instance(DCCInfo.JSON_CREATOR)),
    emiInfo(RecordExtractionStrategy.instance(PaymentEmiInfo.JSON_CREATOR)),
    transactionInfo(RecordExtractionStrategy.instance(TransactionInfo.JSON_CREATOR)),
    germanInfo(RecordExtractionStrategy.instance(GermanInfo.JSON_CREATOR)),
    cashAdvanceExtra(RecordExtractionStrategy.instance(CashAdvanceExtra.JSON_CREATOR)),
    /**
     * The strategy is given the raw Map class, so the String-to-String types seen by callers come
     * only from the getAttributes and setAttributes signatures.
     */
    attributes(BasicExtractionStrategy.instance(Map.class)),
    ;

    private final ExtractionStrategy strategy;

    PaymentField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * There is one client per instance, made by the field initializer before any constructor
   * statement after this() runs.
   */
  private final GenericClient<Payment> client = new GenericClient<Payment>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Payment() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Payment(JSONObject payload) {
    // this() runs first so the client exists when setJsonObject is called.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getId() {
    return client.cacheGet(PaymentField.id);
  }

  public final Payment setId(String value) {
    return client.setOther(value, PaymentField.id);
  }

  public final Reference getOrder() {
    return client.cacheGet(PaymentField.order);
  }

  /**
   * Nested records go through setRecord, and the result is returned typed as Payment, so setter
   * calls can be chained.
   */
  public final Payment setOrder(Reference value) {
    return client.setRecord(value, PaymentField.order);
  }

  public final Reference getEmployee() {
    return client.cacheGet(PaymentField.employee);
  }

  public final Payment setEmployee(Reference value) {
    return client.setRecord(value, PaymentField.employee);
  }

  /**
   * Returns the Long wrapper, so unboxing a null result into a long throws NullPointerException.
   */
  public final Long getAmount() {
    return client.cacheGet(PaymentField.amount);
  }

  public final Payment setAmount(Long value) {
    return client.setOther(value, PaymentField.amount);
  }

  public final Long getTipAmount() {
    return client.cacheGet(PaymentField.tipAmount);
  }

  public final Payment setTipAmount(Long value) {
    return client.setOther(value, PaymentField.tipAmount);
  }

  public final Long getTaxAmount() {
    return client.cacheGet(PaymentField.taxAmount);
  }

  public final Payment setTaxAmount(Long value) {
    return client.setOther(value, PaymentField.taxAmount);
  }

  public final Long getCashbackAmount() {
    return client.cacheGet(PaymentField.cashbackAmount);
  }

  public final Payment setCashbackAmount(Long value) {
    return client.setOther(value, PaymentField.cashbackAmount);
  }

  public final Long getCashTendered() {
    return client.cacheGet(PaymentField.cashTendered);
  }

  public final Payment setCashTendered(Long value) {
    return client.setOther(value, PaymentField.cashTendered);
  }

  public final String getExternalPaymentId() {
    return client.cacheGet(PaymentField.externalPaymentId);
  }

  public final Payment setExternalPaymentId(String value) {
    return client.setOther(value, PaymentField.externalPaymentId);
  }

  public final String getExternalReferenceId() {
    return client.cacheGet(PaymentField.externalReferenceId);
  }

  public final Payment setExternalReferenceId(String value) {
    return client.setOther(value, PaymentField.externalReferenceId);
  }

  public final Long getCreatedTime() {
    return client.cacheGet(PaymentField.createdTime);
  }

  public final Payment setCreatedTime(Long value) {
    return client.setOther(value, PaymentField.createdTime);
  }

  /**
   * Returns the Boolean wrapper; Boolean.TRUE.equals gives a plain boolean without unboxing a
   * possible null.
   */
  public final Boolean getOffline() {
    return client.cacheGet(PaymentField.offline);
  }

  public final Payment setOffline(Boolean value) {
    return client.setOther(value, PaymentField.offline);
  }

  public final Result getResult() {
    return client.cacheGet(PaymentField.result);
  }

  public final Payment setResult(Result value) {
    return client.setOther(value, PaymentField.result);
  }

  public final Tender getTender() {
    return client.cacheGet(PaymentField.tender);
  }

  public final Payment setTender(Tender value) {
    return client.setRecord(value, PaymentField.tender);
  }

  public final CardTransaction getCardTransaction() {
    return client.cacheGet(PaymentField.cardTransaction);
  }

  public final Payment setCardTransaction(CardTransaction value) {
    return client.setRecord(value, PaymentField.cardTransaction);
  }

  public final List<Refund> getRefunds() {
    return client.cacheGet(PaymentField.refunds);
  }

  /**
   * List-valued fields are written through setArrayRecord, as with taxRates, lineItemPayments and
   * additionalCharges below.
   */
  public final Payment setRefunds(List<Refund> value) {
    return client.setArrayRecord(value, PaymentField.refunds);
  }

  public final List<PaymentTaxRate> getTaxRates() {
    return client.cacheGet(PaymentField.taxRates);
  }

  public final Payment setTaxRates(List<PaymentTaxRate> value) {
    return client.setArrayRecord(value, PaymentField.taxRates);
  }

  public final List<LineItemPayment> getLineItemPayments() {
    return client.cacheGet(PaymentField.lineItemPayments);
  }

  public final Payment setLineItemPayments(List<LineItemPayment> value) {
    return client.setArrayRecord(value, PaymentField.lineItemPayments);
  }

  public final ServiceChargeAmount getServiceCharge() {
    return client.cacheGet(PaymentField.serviceCharge);
  }

  public final Payment setServiceCharge(ServiceChargeAmount value) {
    return client.setRecord(value, PaymentField.serviceCharge);
  }

  public final List<AdditionalChargeAmount> getAdditionalCharges() {
    return client.cacheGet(PaymentField.additionalCharges);
  }

  public final Payment setAdditionalCharges(List<AdditionalChargeAmount> value) {
    return client.setArrayRecord(value, PaymentField.additionalCharges);
  }

  public final DCCInfo getDccInfo() {
    return client.cacheGet(PaymentField.dccInfo);
  }

  public final Payment setDccInfo(DCCInfo value) {
    return client.setRecord(value, PaymentField.dccInfo);
  }

  public final PaymentEmiInfo getEmiInfo() {
    return client.cacheGet(PaymentField.emiInfo);
  }

  public final Payment setEmiInfo(PaymentEmiInfo value) {
    return client.setRecord(value, PaymentField.emiInfo);
  }

  public final TransactionInfo getTransactionInfo() {
    return client.cacheGet(PaymentField.transactionInfo);
  }

  public final Payment setTransactionInfo(TransactionInfo value) {
    return client.setRecord(value, PaymentField.transactionInfo);
  }

  public final GermanInfo getGermanInfo() {
    return client.cacheGet(PaymentField.germanInfo);
  }

  public final Payment setGermanInfo(GermanInfo value) {
    return client.setRecord(value, PaymentField.germanInfo);
  }

  public final CashAdvanceExtra getCashAdvanceExtra() {
    return client.cacheGet(PaymentField.cashAdvanceExtra);
  }

  public final Payment setCashAdvanceExtra(CashAdvanceExtra value) {
    return client.setRecord(value, PaymentField.cashAdvanceExtra);
  }

  public final Map<String, String> getAttributes() {
    return client.cacheGet(PaymentField.attributes);
  }

  public final Payment setAttributes(Map<String, String> value) {
    return client.setOther(value, PaymentField.attributes);
  }

  /**
   * The body is empty, so validate never throws here, whatever amounts the payment holds.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
    @Override
    public Payment createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Payment temp = new Payment(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator, getClass() is the creator's class, so the bundle uses the
      // class loader that loaded this SDK code.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      // The change log is read without a class loader, unlike the bundle above.
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public Payment[] newArray(int size) {
      return new Payment[size];
    }
  };

  public static final JSONifiable.Creator<Payment> JSON_CREATOR = new JSONifiable.Creator<Payment>() {
    @Override
    public Payment create(JSONObject in) {
      // Builds through the payload constructor, so create does no parsing or validation of its
      // own.
      return new Payment(in);
    }

    @Override
    public Class<Payment> getCreatedClass() {
      return Payment.class;
    }
  };
}
