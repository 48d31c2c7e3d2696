/*
 * Records which line item a payment covers and what share of it, as id, percentage and binName
 * values. The instance's GenericClient keeps these in a JSON object. Each getter reads through
 * cacheGet, and each setter writes through setOther, keyed by the matching LineItemPaymentField
 * constant. Payment keeps a list of these in its lineItemPayments field and builds each element
 * through JSON_CREATOR.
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
 * The share of a line item a payment covers.
 */
public class LineItemPayment extends GenericParcelable implements JSONifiable, Validator {

  enum LineItemPaymentField implements ExtractionStrategyEnum {
    id(BasicExtractionStrategy.instance(String.class)),
    /**
     * The percentage is a Long, so it holds only whole numbers; this class does not fix what scale
     * those numbers use.
     */
    percentage(BasicExtractionStrategy.instance(Long.class)),
    binName(BasicExtractionStrategy.instance(String.class)),
    ;

    private final ExtractionStrategy strategy;

    LineItemPaymentField(ExtractionStrategy strategy) {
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
  private final GenericClient<LineItemPayment> client = new GenericClient<LineItemPayment>(this);

  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public LineItemPayment() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public LineItemPayment(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  /**
   * The id is a plain String here, not a Reference record like the one Payment uses for order and
   * employee.
   */
  public final String getId() {
    return client.cacheGet(LineItemPaymentField.id);
  }

  public final LineItemPayment setId(String value) {
    return client.setOther(value, LineItemPaymentField.id);
  }

  /**
   * Returns the Long wrapper, so unboxing a null result into a long throws NullPointerException.
   */
  public final Long getPercentage() {
    return client.cacheGet(LineItemPaymentField.percentage);
  }

  public final LineItemPayment setPercentage(Long value) {
    return client.setOther(value, LineItemPaymentField.percentage);
  }

  public final String getBinName() {
    return client.cacheGet(LineItemPaymentField.binName);
  }

  public final LineItemPayment setBinName(String value) {
    return client.setOther(value, LineItemPaymentField.binName);
  }

  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<LineItemPayment> CREATOR = new Parcelable.Creator<LineItemPayment>() {
    @Override
    public LineItemPayment createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      LineItemPayment temp = new LineItemPayment(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // Inside the anonymous creator, getClass() is the creator's class, so the bundle uses the
      // class loader that loaded this SDK code.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public LineItemPayment[] newArray(int size) {
      return new LineItemPayment[size];
    }
  };

  /**
   * Payment gives this creator to RecordListExtractionStrategy, so each element of the
   * lineItemPayments array can be built as a LineItemPayment.
   */
  public static final JSONifiable.Creator<LineItemPayment> JSON_CREATOR = new JSONifiable.Creator<LineItemPayment>() {
    @Override
    public LineItemPayment create(JSONObject in) {
      return new LineItemPayment(in);
    }

    @Override
    public Class<LineItemPayment> getCreatedClass() {
      return LineItemPayment.class;
    }
  };
}
