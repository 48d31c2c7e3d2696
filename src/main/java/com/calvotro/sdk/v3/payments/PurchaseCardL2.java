/*
 * Holds a purchase card's L2 data: amounts, VAT figures, order identifiers, shipping postal and
 * country codes, and a tax indicator. All of it is kept in a JSONObject owned by a GenericClient.
 * Every accessor pairs one PurchaseCardL2Field constant with the client. The constant's strategy
 * decides the result type: Long for the amounts and vatTaxRate, String for codes and identifiers,
 * and TaxIndicator for taxIndicator. CREATOR and JSON_CREATOR rebuild instances from a Parcel or a
 * JSONObject through the same client.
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
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

/**
 * Level 2 data of a purchase card.
 */
public class PurchaseCardL2 extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Thirteen constants use BasicExtractionStrategy with Long or String. taxIndicator is the only
   * one read through EnumExtractionStrategy. The order of constants does not match the order of
   * the accessors below; each accessor names its constant directly.
   */
  enum PurchaseCardL2Field implements ExtractionStrategyEnum {
    taxAmount(BasicExtractionStrategy.instance(Long.class)),
    /**
     * EnumExtractionStrategy is given the TaxIndicator class so the stored value can be turned
     * into a TaxIndicator constant instead of being handed back as raw text.
     */
    taxIndicator(EnumExtractionStrategy.instance(TaxIndicator.class)),
    vatTaxAmount(BasicExtractionStrategy.instance(Long.class)),
    vatTaxRate(BasicExtractionStrategy.instance(Long.class)),
    purchaseIdentifier(BasicExtractionStrategy.instance(String.class)),
    pcOrderNumber(BasicExtractionStrategy.instance(String.class)),
    discountAmount(BasicExtractionStrategy.instance(Long.class)),
    freightAmount(BasicExtractionStrategy.instance(Long.class)),
    dutyAmount(BasicExtractionStrategy.instance(Long.class)),
    destinationPostalCode(BasicExtractionStrategy.instance(String.class)),
    destinationCountryCode(BasicExtractionStrategy.instance(String.class)),
    shipFromPostalCode(BasicExtractionStrategy.instance(String.class)),
    merchantTaxId(BasicExtractionStrategy.instance(String.class)),
    productDescription(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    PurchaseCardL2Field(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * One final client per instance, created with this object as owner. Both constructors, every
   * accessor and CREATOR rely on it existing before their own code runs.
   */
  private final GenericClient<PurchaseCardL2> client = new GenericClient<PurchaseCardL2>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public PurchaseCardL2() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public PurchaseCardL2(JSONObject payload) {
    this();
    // Hands over the payload without copying or checking it here. A later setter on this object
    // then goes to the client holding that same payload.
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  /**
   * taxAmount is a Long with no scale applied here, like discountAmount, freightAmount and
   * dutyAmount.
   */
  public final Long getTaxAmount() {
    return client.cacheGet(PurchaseCardL2Field.taxAmount);
  }

  public final PurchaseCardL2 setTaxAmount(Long value) {
    return client.setOther(value, PurchaseCardL2Field.taxAmount);
  }

  public final Long getVatTaxAmount() {
    return client.cacheGet(PurchaseCardL2Field.vatTaxAmount);
  }

  public final PurchaseCardL2 setVatTaxAmount(Long value) {
    return client.setOther(value, PurchaseCardL2Field.vatTaxAmount);
  }

  /**
   * The VAT rate is a Long like the amounts; no unit or scale is applied at this level.
   */
  public final Long getVatTaxRate() {
    return client.cacheGet(PurchaseCardL2Field.vatTaxRate);
  }

  public final PurchaseCardL2 setVatTaxRate(Long value) {
    return client.setOther(value, PurchaseCardL2Field.vatTaxRate);
  }

  public final String getPurchaseIdentifier() {
    return client.cacheGet(PurchaseCardL2Field.purchaseIdentifier);
  }

  public final PurchaseCardL2 setPurchaseIdentifier(String value) {
    return client.setOther(value, PurchaseCardL2Field.purchaseIdentifier);
  }

  /**
   * pcOrderNumber is kept as a String, so order numbers with letters or leading zeros stay as
   * given.
   */
  public final String getPcOrderNumber() {
    return client.cacheGet(PurchaseCardL2Field.pcOrderNumber);
  }

  public final PurchaseCardL2 setPcOrderNumber(String value) {
    return client.setOther(value, PurchaseCardL2Field.pcOrderNumber);
  }

  public final Long getDiscountAmount() {
    return client.cacheGet(PurchaseCardL2Field.discountAmount);
  }

  public final PurchaseCardL2 setDiscountAmount(Long value) {
    return client.setOther(value, PurchaseCardL2Field.discountAmount);
  }

  public final Long getFreightAmount() {
    return client.cacheGet(PurchaseCardL2Field.freightAmount);
  }

  public final PurchaseCardL2 setFreightAmount(Long value) {
    return client.setOther(value, PurchaseCardL2Field.freightAmount);
  }

  public final Long getDutyAmount() {
    return client.cacheGet(PurchaseCardL2Field.dutyAmount);
  }

  public final PurchaseCardL2 setDutyAmount(Long value) {
    return client.setOther(value, PurchaseCardL2Field.dutyAmount);
  }

  public final String getDestinationPostalCode() {
    return client.cacheGet(PurchaseCardL2Field.destinationPostalCode);
  }

  public final PurchaseCardL2 setDestinationPostalCode(String value) {
    return client.setOther(value, PurchaseCardL2Field.destinationPostalCode);
  }

  /**
   * No length or format rule is applied to the country code; any String is accepted.
   */
  public final String getDestinationCountryCode() {
    return client.cacheGet(PurchaseCardL2Field.destinationCountryCode);
  }

  public final PurchaseCardL2 setDestinationCountryCode(String value) {
    return client.setOther(value, PurchaseCardL2Field.destinationCountryCode);
  }

  public final String getShipFromPostalCode() {
    return client.cacheGet(PurchaseCardL2Field.shipFromPostalCode);
  }

  public final PurchaseCardL2 setShipFromPostalCode(String value) {
    return client.setOther(value, PurchaseCardL2Field.shipFromPostalCode);
  }

  public final String getMerchantTaxId() {
    return client.cacheGet(PurchaseCardL2Field.merchantTaxId);
  }

  public final PurchaseCardL2 setMerchantTaxId(String value) {
    return client.setOther(value, PurchaseCardL2Field.merchantTaxId);
  }

  public final String getProductDescription() {
    return client.cacheGet(PurchaseCardL2Field.productDescription);
  }

  public final PurchaseCardL2 setProductDescription(String value) {
    return client.setOther(value, PurchaseCardL2Field.productDescription);
  }

  /**
   * The declared return type is TaxIndicator because this constant's strategy is
   * EnumExtractionStrategy rather than BasicExtractionStrategy.
   */
  public final TaxIndicator getTaxIndicator() {
    return client.cacheGet(PurchaseCardL2Field.taxIndicator);
  }

  /**
   * The enum value goes through setOther, the same client call the Long and String setters use.
   */
  public final PurchaseCardL2 setTaxIndicator(TaxIndicator value) {
    return client.setOther(value, PurchaseCardL2Field.taxIndicator);
  }

  /**
   * Runs no checks. For example, a vatTaxAmount set without a vatTaxRate still passes.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<PurchaseCardL2> CREATOR = new Parcelable.Creator<PurchaseCardL2>() {
    @Override
    public PurchaseCardL2 createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      PurchaseCardL2 temp = new PurchaseCardL2(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Must follow the payload read, since the parcel is read in sequence. The anonymous
      // Creator's class loader lets Parcelable values in this bundle be resolved.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public PurchaseCardL2[] newArray(int size) {
      // A typed array of the given size whose slots are null until filled.
      return new PurchaseCardL2[size];
    }
  };

  /**
   * Generic code can build a PurchaseCardL2 from a JSONObject and learn the built class through
   * getCreatedClass.
   */
  public static final JSONifiable.Creator<PurchaseCardL2> JSON_CREATOR = new JSONifiable.Creator<PurchaseCardL2>() {
    @Override
    public PurchaseCardL2 create(JSONObject in) {
      return new PurchaseCardL2(in);
    }

    @Override
    public Class<PurchaseCardL2> getCreatedClass() {
      return PurchaseCardL2.class;
    }
  };
}
