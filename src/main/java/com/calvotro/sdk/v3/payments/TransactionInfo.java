/*
 * Holds the receipt and processing data of one transaction as a JSON-backed record that can cross
 * an Android Parcel or be built from a JSONObject. Every accessor delegates to a single
 * GenericClient, keyed by a TransactionInfoField constant whose strategy matches the getter's
 * return type. Plain and enum values are stored with setOther, single nested records (identity
 * document, promotional message, SEPA ELV info) with setRecord, and the print message list with
 * setArrayRecord. CREATOR rebuilds an instance from the payload first, then restores the bundle
 * and change log. JSON_CREATOR lets other records nest this one.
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
import com.calvotro.sdk.v3.customers.IdentityDocument;

import java.util.List;

import org.json.JSONObject;

/**
 * Receipt and processing details of a transaction.
 */
public class TransactionInfo extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Four kinds of strategy appear. BasicExtractionStrategy covers String, Integer and Boolean
   * values. EnumExtractionStrategy covers AccountType, SelectedService, TransactionResult,
   * TxFormat and CardEntryType. RecordExtractionStrategy covers single nested records, and
   * RecordListExtractionStrategy covers printMessages. Each kind is paired below with its own
   * client setter, so a new constant and its setter have to follow the same pairing.
   */
  enum TransactionInfoField implements ExtractionStrategyEnum {
    fiscalInvoiceNumber(BasicExtractionStrategy.instance(String.class)),
    accountSelection(EnumExtractionStrategy.instance(AccountType.class)),
    languageIndicator(BasicExtractionStrategy.instance(String.class)),
    /**
     * Built through IdentityDocument.JSON_CREATOR from the customers package, the same kind of
     * creator this class exposes as JSON_CREATOR.
     */
    identityDocument(RecordExtractionStrategy.instance(IdentityDocument.JSON_CREATOR)),
    receiptNumber(BasicExtractionStrategy.instance(String.class)),
    batchNumber(BasicExtractionStrategy.instance(String.class)),
    installmentsPlanCode(BasicExtractionStrategy.instance(String.class)),
    installmentsPlanDesc(BasicExtractionStrategy.instance(String.class)),
    installmentsPlanId(BasicExtractionStrategy.instance(String.class)),
    /**
     * Of the installments fields, only installmentsQuantity is read as Integer; the plan code,
     * description and id stay Strings.
     */
    installmentsQuantity(BasicExtractionStrategy.instance(Integer.class)),
    cardTypeLabel(BasicExtractionStrategy.instance(String.class)),
    cardSymbol(BasicExtractionStrategy.instance(String.class)),
    transactionLocale(BasicExtractionStrategy.instance(String.class)),
    /**
     * reversalStan is an Integer, while its reference number, MAC and KSN on the next lines are
     * Strings.
     */
    reversalStan(BasicExtractionStrategy.instance(Integer.class)),
    reversalStanRefNum(BasicExtractionStrategy.instance(String.class)),
    reversalMac(BasicExtractionStrategy.instance(String.class)),
    reversalMacKsn(BasicExtractionStrategy.instance(String.class)),
    terminalIdentification(BasicExtractionStrategy.instance(String.class)),
    externalTerminalId(BasicExtractionStrategy.instance(String.class)),
    merchantIdentifier(BasicExtractionStrategy.instance(String.class)),
    merchantNameLocation(BasicExtractionStrategy.instance(String.class)),
    maskedTrack2(BasicExtractionStrategy.instance(String.class)),
    receiptExtraData(BasicExtractionStrategy.instance(String.class)),
    selectedService(EnumExtractionStrategy.instance(SelectedService.class)),
    transactionResult(EnumExtractionStrategy.instance(TransactionResult.class)),
    transactionTags(BasicExtractionStrategy.instance(String.class)),
    txFormat(EnumExtractionStrategy.instance(TxFormat.class)),
    panMask(BasicExtractionStrategy.instance(String.class)),
    /**
     * These three sequence counter fields and origTransactionSequenceCounter are all held as
     * Strings, not numbers, so numeric use needs parsing first.
     */
    transactionSequenceCounter(BasicExtractionStrategy.instance(String.class)),
    applicationPanSequenceNumber(BasicExtractionStrategy.instance(String.class)),
    origTransactionSequenceCounter(BasicExtractionStrategy.instance(String.class)),
    transactionSequenceCounterUpdate(BasicExtractionStrategy.instance(String.class)),
    emergencyFlag(BasicExtractionStrategy.instance(Boolean.class)),
    promotionalMessage(RecordExtractionStrategy.instance(PromotionalMessage.JSON_CREATOR)),
    cardEntryType(EnumExtractionStrategy.instance(CardEntryType.class)),
    isSepaElv(BasicExtractionStrategy.instance(Boolean.class)),
    sepaElvTransactionInfo(RecordExtractionStrategy.instance(SepaElvTransactionInfo.JSON_CREATOR)),
    /**
     * This is the only list field. Its strategy is given DisplayAndPrintMessage.JSON_CREATOR, and
     * the getter returns a List of that type.
     */
    printMessages(RecordListExtractionStrategy.instance(DisplayAndPrintMessage.JSON_CREATOR)),
    ;

    private final ExtractionStrategy strategy;

    TransactionInfoField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Sole holder of this object's state, created with a reference back to this object; the getters,
   * setters, JSON constructor and CREATOR all go through it.
   */
  private final GenericClient<TransactionInfo> client = new GenericClient<TransactionInfo>(this);

  @Override
  protected GenericClient getGenericClient() {
    // Gives the GenericParcelable superclass this same client, so the superclass works on the
    // values set through this class.
    return client;
  }

  public TransactionInfo() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public TransactionInfo(JSONObject payload) {
    // Field initializers have already created client when this runs, so setJsonObject has a client
    // to receive the payload.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getFiscalInvoiceNumber() {
    return client.cacheGet(TransactionInfoField.fiscalInvoiceNumber);
  }

  public final TransactionInfo setFiscalInvoiceNumber(String value) {
    return client.setOther(value, TransactionInfoField.fiscalInvoiceNumber);
  }

  public final AccountType getAccountSelection() {
    return client.cacheGet(TransactionInfoField.accountSelection);
  }

  /**
   * Enum-typed fields are stored through setOther like plain values; only record and list fields
   * use other client setters.
   */
  public final TransactionInfo setAccountSelection(AccountType value) {
    return client.setOther(value, TransactionInfoField.accountSelection);
  }

  public final String getLanguageIndicator() {
    return client.cacheGet(TransactionInfoField.languageIndicator);
  }

  public final TransactionInfo setLanguageIndicator(String value) {
    return client.setOther(value, TransactionInfoField.languageIndicator);
  }

  public final IdentityDocument getIdentityDocument() {
    return client.cacheGet(TransactionInfoField.identityDocument);
  }

  public final TransactionInfo setIdentityDocument(IdentityDocument value) {
    // Uses setRecord rather than setOther because identityDocument is built with
    // RecordExtractionStrategy.
    return client.setRecord(value, TransactionInfoField.identityDocument);
  }

  public final String getReceiptNumber() {
    return client.cacheGet(TransactionInfoField.receiptNumber);
  }

  public final TransactionInfo setReceiptNumber(String value) {
    return client.setOther(value, TransactionInfoField.receiptNumber);
  }

  public final String getBatchNumber() {
    return client.cacheGet(TransactionInfoField.batchNumber);
  }

  public final TransactionInfo setBatchNumber(String value) {
    return client.setOther(value, TransactionInfoField.batchNumber);
  }

  public final String getInstallmentsPlanCode() {
    return client.cacheGet(TransactionInfoField.installmentsPlanCode);
  }

  public final TransactionInfo setInstallmentsPlanCode(String value) {
    return client.setOther(value, TransactionInfoField.installmentsPlanCode);
  }

  public final String getInstallmentsPlanDesc() {
    return client.cacheGet(TransactionInfoField.installmentsPlanDesc);
  }

  public final TransactionInfo setInstallmentsPlanDesc(String value) {
    return client.setOther(value, TransactionInfoField.installmentsPlanDesc);
  }

  public final String getInstallmentsPlanId() {
    return client.cacheGet(TransactionInfoField.installmentsPlanId);
  }

  public final TransactionInfo setInstallmentsPlanId(String value) {
    return client.setOther(value, TransactionInfoField.installmentsPlanId);
  }

  public final Integer getInstallmentsQuantity() {
    return client.cacheGet(TransactionInfoField.installmentsQuantity);
  }

  public final TransactionInfo setInstallmentsQuantity(Integer value) {
    return client.setOther(value, TransactionInfoField.installmentsQuantity);
  }

  public final String getCardTypeLabel() {
    return client.cacheGet(TransactionInfoField.cardTypeLabel);
  }

  public final TransactionInfo setCardTypeLabel(String value) {
    return client.setOther(value, TransactionInfoField.cardTypeLabel);
  }

  public final String getCardSymbol() {
    return client.cacheGet(TransactionInfoField.cardSymbol);
  }

  public final TransactionInfo setCardSymbol(String value) {
    return client.setOther(value, TransactionInfoField.cardSymbol);
  }

  public final String getTransactionLocale() {
    return client.cacheGet(TransactionInfoField.transactionLocale);
  }

  public final TransactionInfo setTransactionLocale(String value) {
    return client.setOther(value, TransactionInfoField.transactionLocale);
  }

  public final Integer getReversalStan() {
    return client.cacheGet(TransactionInfoField.reversalStan);
  }

  public final TransactionInfo setReversalStan(Integer value) {
    return client.setOther(value, TransactionInfoField.reversalStan);
  }

  public final String getReversalStanRefNum() {
    return client.cacheGet(TransactionInfoField.reversalStanRefNum);
  }

  public final TransactionInfo setReversalStanRefNum(String value) {
    return client.setOther(value, TransactionInfoField.reversalStanRefNum);
  }

  public final String getReversalMac() {
    return client.cacheGet(TransactionInfoField.reversalMac);
  }

  public final TransactionInfo setReversalMac(String value) {
    return client.setOther(value, TransactionInfoField.reversalMac);
  }

  public final String getReversalMacKsn() {
    return client.cacheGet(TransactionInfoField.reversalMacKsn);
  }

  public final TransactionInfo setReversalMacKsn(String value) {
    return client.setOther(value, TransactionInfoField.reversalMacKsn);
  }

  public final String getTerminalIdentification() {
    return client.cacheGet(TransactionInfoField.terminalIdentification);
  }

  public final TransactionInfo setTerminalIdentification(String value) {
    return client.setOther(value, TransactionInfoField.terminalIdentification);
  }

  public final String getExternalTerminalId() {
    return client.cacheGet(TransactionInfoField.externalTerminalId);
  }

  public final TransactionInfo setExternalTerminalId(String value) {
    return client.setOther(value, TransactionInfoField.externalTerminalId);
  }

  public final String getMerchantIdentifier() {
    return client.cacheGet(TransactionInfoField.merchantIdentifier);
  }

  public final TransactionInfo setMerchantIdentifier(String value) {
    return client.setOther(value, TransactionInfoField.merchantIdentifier);
  }

  public final String getMerchantNameLocation() {
    return client.cacheGet(TransactionInfoField.merchantNameLocation);
  }

  public final TransactionInfo setMerchantNameLocation(String value) {
    return client.setOther(value, TransactionInfoField.merchantNameLocation);
  }

  public final String getMaskedTrack2() {
    return client.cacheGet(TransactionInfoField.maskedTrack2);
  }

  public final TransactionInfo setMaskedTrack2(String value) {
    return client.setOther(value, TransactionInfoField.maskedTrack2);
  }

  public final String getReceiptExtraData() {
    return client.cacheGet(TransactionInfoField.receiptExtraData);
  }

  public final TransactionInfo setReceiptExtraData(String value) {
    return client.setOther(value, TransactionInfoField.receiptExtraData);
  }

  public final SelectedService getSelectedService() {
    return client.cacheGet(TransactionInfoField.selectedService);
  }

  public final TransactionInfo setSelectedService(SelectedService value) {
    return client.setOther(value, TransactionInfoField.selectedService);
  }

  /**
   * TransactionResult has a NONE constant as well as APPROVED and DECLINED. A null from this
   * getter and NONE are therefore two separate states for a caller to handle.
   */
  public final TransactionResult getTransactionResult() {
    return client.cacheGet(TransactionInfoField.transactionResult);
  }

  public final TransactionInfo setTransactionResult(TransactionResult value) {
    return client.setOther(value, TransactionInfoField.transactionResult);
  }

  public final String getTransactionTags() {
    return client.cacheGet(TransactionInfoField.transactionTags);
  }

  public final TransactionInfo setTransactionTags(String value) {
    return client.setOther(value, TransactionInfoField.transactionTags);
  }

  public final TxFormat getTxFormat() {
    return client.cacheGet(TransactionInfoField.txFormat);
  }

  public final TransactionInfo setTxFormat(TxFormat value) {
    return client.setOther(value, TransactionInfoField.txFormat);
  }

  public final String getPanMask() {
    return client.cacheGet(TransactionInfoField.panMask);
  }

  public final TransactionInfo setPanMask(String value) {
    return client.setOther(value, TransactionInfoField.panMask);
  }

  public final String getTransactionSequenceCounter() {
    return client.cacheGet(TransactionInfoField.transactionSequenceCounter);
  }

  public final TransactionInfo setTransactionSequenceCounter(String value) {
    return client.setOther(value, TransactionInfoField.transactionSequenceCounter);
  }

  public final String getApplicationPanSequenceNumber() {
    return client.cacheGet(TransactionInfoField.applicationPanSequenceNumber);
  }

  public final TransactionInfo setApplicationPanSequenceNumber(String value) {
    return client.setOther(value, TransactionInfoField.applicationPanSequenceNumber);
  }

  public final String getOrigTransactionSequenceCounter() {
    return client.cacheGet(TransactionInfoField.origTransactionSequenceCounter);
  }

  public final TransactionInfo setOrigTransactionSequenceCounter(String value) {
    return client.setOther(value, TransactionInfoField.origTransactionSequenceCounter);
  }

  public final String getTransactionSequenceCounterUpdate() {
    return client.cacheGet(TransactionInfoField.transactionSequenceCounterUpdate);
  }

  public final TransactionInfo setTransactionSequenceCounterUpdate(String value) {
    return client.setOther(value, TransactionInfoField.transactionSequenceCounterUpdate);
  }

  public final Boolean getEmergencyFlag() {
    return client.cacheGet(TransactionInfoField.emergencyFlag);
  }

  /**
   * The flag is a boxed Boolean. Unboxing the getter's result directly in a condition throws
   * NullPointerException whenever the client returns null.
   */
  public final TransactionInfo setEmergencyFlag(Boolean value) {
    return client.setOther(value, TransactionInfoField.emergencyFlag);
  }

  public final PromotionalMessage getPromotionalMessage() {
    return client.cacheGet(TransactionInfoField.promotionalMessage);
  }

  public final TransactionInfo setPromotionalMessage(PromotionalMessage value) {
    // Stored through setRecord to match the RecordExtractionStrategy that promotionalMessage is
    // declared with.
    return client.setRecord(value, TransactionInfoField.promotionalMessage);
  }

  public final CardEntryType getCardEntryType() {
    return client.cacheGet(TransactionInfoField.cardEntryType);
  }

  public final TransactionInfo setCardEntryType(CardEntryType value) {
    return client.setOther(value, TransactionInfoField.cardEntryType);
  }

  public final Boolean getIsSepaElv() {
    return client.cacheGet(TransactionInfoField.isSepaElv);
  }

  public final TransactionInfo setIsSepaElv(Boolean value) {
    return client.setOther(value, TransactionInfoField.isSepaElv);
  }

  public final SepaElvTransactionInfo getSepaElvTransactionInfo() {
    return client.cacheGet(TransactionInfoField.sepaElvTransactionInfo);
  }

  /**
   * Stored through setRecord. The separate isSepaElv Boolean is set independently, and nothing in
   * this class ties the two together.
   */
  public final TransactionInfo setSepaElvTransactionInfo(SepaElvTransactionInfo value) {
    return client.setRecord(value, TransactionInfoField.sepaElvTransactionInfo);
  }

  public final List<DisplayAndPrintMessage> getPrintMessages() {
    return client.cacheGet(TransactionInfoField.printMessages);
  }

  public final TransactionInfo setPrintMessages(List<DisplayAndPrintMessage> value) {
    // The only setArrayRecord call here, matching the RecordListExtractionStrategy of
    // printMessages.
    return client.setArrayRecord(value, TransactionInfoField.printMessages);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<TransactionInfo> CREATOR = new Parcelable.Creator<TransactionInfo>() {
    @Override
    public TransactionInfo createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      TransactionInfo temp = new TransactionInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // getClass() refers to the anonymous Creator class, so its loader is used for this bundle.
      // The change log on the next line is read with no loader argument.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public TransactionInfo[] newArray(int size) {
      return new TransactionInfo[size];
    }
  };

  /**
   * Used when this record is nested in another, in the same way that TransactionInfoField uses
   * PromotionalMessage.JSON_CREATOR.
   */
  public static final JSONifiable.Creator<TransactionInfo> JSON_CREATOR = new JSONifiable.Creator<TransactionInfo>() {
    @Override
    public TransactionInfo create(JSONObject in) {
      return new TransactionInfo(in);
    }

    @Override
    public Class<TransactionInfo> getCreatedClass() {
      // Returns the class literal, so the creator reports this exact type rather than a subclass.
      return TransactionInfo.class;
    }
  };
}
