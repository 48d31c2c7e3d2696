/*
 * Carries the SEPA ELV details of a transaction in a JSONObject owned by a GenericClient. Seven
 * fields are read as String and isMerchantForced as Boolean, each keyed by one
 * SepaElvTransactionInfoField constant. Getters and setters do nothing beyond handing that
 * constant to the client. CREATOR restores a parcel in the order payload, bundle, change log, and
 * JSON_CREATOR wraps a given JSONObject.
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
 * SEPA direct debit (ELV) details of a transaction.
 */
public class SepaElvTransactionInfo extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Every constant uses BasicExtractionStrategy. isMerchantForced is the only non-String field.
   */
  enum SepaElvTransactionInfoField implements ExtractionStrategyEnum {
    creditorId(BasicExtractionStrategy.instance(String.class)),
    extAppLabel(BasicExtractionStrategy.instance(String.class)),
    /**
     * iban is a plain String field; no format or checksum rule is applied here.
     */
    iban(BasicExtractionStrategy.instance(String.class)),
    mandate(BasicExtractionStrategy.instance(String.class)),
    /**
     * mandateId is a separate String from mandate, and the two are read and written independently.
     */
    mandateId(BasicExtractionStrategy.instance(String.class)),
    /**
     * preNotification is read as a String, not a date or number type.
     */
    preNotification(BasicExtractionStrategy.instance(String.class)),
    receiptFormat(BasicExtractionStrategy.instance(String.class)),
    isMerchantForced(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy strategy;

    SepaElvTransactionInfoField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Created once per instance with this object as owner. It is final, so the parcel path's
   * setBundle and setChangeLog calls update the client already built for the JSON constructor.
   */
  private final GenericClient<SepaElvTransactionInfo> client = new GenericClient<SepaElvTransactionInfo>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public SepaElvTransactionInfo() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public SepaElvTransactionInfo(JSONObject payload) {
    this();
    // The payload goes straight to the client; no field is checked or rewritten on the way in.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final String getCreditorId() {
    return client.cacheGet(SepaElvTransactionInfoField.creditorId);
  }

  public final SepaElvTransactionInfo setCreditorId(String value) {
    return client.setOther(value, SepaElvTransactionInfoField.creditorId);
  }

  public final String getExtAppLabel() {
    return client.cacheGet(SepaElvTransactionInfoField.extAppLabel);
  }

  public final SepaElvTransactionInfo setExtAppLabel(String value) {
    return client.setOther(value, SepaElvTransactionInfoField.extAppLabel);
  }

  /**
   * Returns the IBAN text exactly as the client yields it.
   */
  public final String getIban() {
    return client.cacheGet(SepaElvTransactionInfoField.iban);
  }

  public final SepaElvTransactionInfo setIban(String value) {
    return client.setOther(value, SepaElvTransactionInfoField.iban);
  }

  public final String getMandate() {
    return client.cacheGet(SepaElvTransactionInfoField.mandate);
  }

  public final SepaElvTransactionInfo setMandate(String value) {
    return client.setOther(value, SepaElvTransactionInfoField.mandate);
  }

  public final String getMandateId() {
    return client.cacheGet(SepaElvTransactionInfoField.mandateId);
  }

  public final SepaElvTransactionInfo setMandateId(String value) {
    return client.setOther(value, SepaElvTransactionInfoField.mandateId);
  }

  public final String getPreNotification() {
    return client.cacheGet(SepaElvTransactionInfoField.preNotification);
  }

  public final SepaElvTransactionInfo setPreNotification(String value) {
    return client.setOther(value, SepaElvTransactionInfoField.preNotification);
  }

  /**
   * receiptFormat is kept as free text; no set of allowed values is enforced here.
   */
  public final String getReceiptFormat() {
    return client.cacheGet(SepaElvTransactionInfoField.receiptFormat);
  }

  public final SepaElvTransactionInfo setReceiptFormat(String value) {
    return client.setOther(value, SepaElvTransactionInfoField.receiptFormat);
  }

  /**
   * A boxed Boolean, so this layer supplies no false default.
   */
  public final Boolean getIsMerchantForced() {
    return client.cacheGet(SepaElvTransactionInfoField.isMerchantForced);
  }

  public final SepaElvTransactionInfo setIsMerchantForced(Boolean value) {
    return client.setOther(value, SepaElvTransactionInfoField.isMerchantForced);
  }

  /**
   * Empty: a record with no IBAN or mandate passes.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<SepaElvTransactionInfo> CREATOR = new Parcelable.Creator<SepaElvTransactionInfo>() {
    @Override
    public SepaElvTransactionInfo createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      SepaElvTransactionInfo temp = new SepaElvTransactionInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The anonymous Creator's class loader is passed so Parcelable values in this bundle can be
      // resolved. It must be read after the payload and before the change log, matching the write
      // order.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      // The second bundle is read with no class loader given.
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public SepaElvTransactionInfo[] newArray(int size) {
      // Fulfils Parcelable.Creator; the array's elements start as null.
      return new SepaElvTransactionInfo[size];
    }
  };

  public static final JSONifiable.Creator<SepaElvTransactionInfo> JSON_CREATOR = new JSONifiable.Creator<SepaElvTransactionInfo>() {
    @Override
    public SepaElvTransactionInfo create(JSONObject in) {
      // Builds a new instance that uses the given object as its state, without copying it here.
      return new SepaElvTransactionInfo(in);
    }

    @Override
    public Class<SepaElvTransactionInfo> getCreatedClass() {
      return SepaElvTransactionInfo.class;
    }
  };
}
