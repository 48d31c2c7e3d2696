/*
 * Holds card details, a CardType enum and two Boolean flags, in a GenericClient owned by each
 * instance. Setters pass the value and a CardField constant to the client and return its result,
 * typed as CardInfo for chaining. The constant's extraction strategy governs how that field is
 * read back. Instances come from the no-argument constructor, a JSONObject, or a Parcel through
 * CREATOR.
 */
package com.calvotro.sdk.v3.payment.client.model;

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
import com.calvotro.sdk.v3.payments.CardType;

import org.json.JSONObject;

public class CardInfo extends GenericParcelable implements JSONifiable, Validator {

  /**
   * The setters drop the is prefix, so setCreditCard writes isCreditCard and setPurchaseCard
   * writes isPurchaseCard; trace a field by its constant, not by the setter name.
   */
  enum CardField implements ExtractionStrategyEnum {
    cardType(EnumExtractionStrategy.instance(CardType.class)),
    isCreditCard(BasicExtractionStrategy.instance(Boolean.class)),
    isPurchaseCard(BasicExtractionStrategy.instance(Boolean.class)),
    ;

    private final ExtractionStrategy strategy;

    CardField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Initialized before any constructor body runs, which the JSONObject constructor depends on when
   * it calls setJsonObject.
   */
  private final GenericClient<CardInfo> client = new GenericClient<CardInfo>(this);

  protected GenericClient getGenericClient() {
    return client;
  }

  public CardInfo() {
  }

  /**
   * Loads the payload into the client after this() has run; nothing is checked here.
   */
  public CardInfo(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final CardInfo setCardType(CardType value) {
    return client.setOther(value, CardField.cardType);
  }

  public final CardInfo setCreditCard(Boolean value) {
    return client.setOther(value, CardField.isCreditCard);
  }

  public final CardInfo setPurchaseCard(Boolean value) {
    return client.setOther(value, CardField.isPurchaseCard);
  }

  public void validate() {

  }

  public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
    @Override
    public CardInfo createFromParcel(Parcel in) {
      // Reads the JSON object, then the Bundle with the Creator's class loader, then the
      // change-log Bundle; a different order would misread a Parcel written in this sequence.
      CardInfo temp = new CardInfo(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      temp.getGenericClient().setBundle(in.readBundle(getClass().getClassLoader()));
      temp.getGenericClient().setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public CardInfo[] newArray(int size) {
      return new CardInfo[size];
    }
  };

  /**
   * Builds a CardInfo straight from a JSONObject wherever a JSONifiable.Creator is expected.
   */
  public static final JSONifiable.Creator<CardInfo> JSON_CREATOR = new JSONifiable.Creator<CardInfo>() {
    @Override
    public CardInfo create(JSONObject in) {
      return new CardInfo(in);
    }

    @Override
    public Class<CardInfo> getCreatedClass() {
      return CardInfo.class;
    }
  };
}
