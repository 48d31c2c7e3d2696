/*
 * Makes an enum travel in an Android Parcel: writeToParcel writes the constant's name and CREATOR
 * reads it back through valueOf, so the two methods must stay paired.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When a completed transaction is sent to the acquirer. Parceled by constant name.
 */
public enum ExchangePolicy implements Parcelable {
  ON_DEMAND,
  IMMEDIATELY,
  AS_SOON_AS_POSSIBLE,
  AS_GROUP,
  CYCLIC,
  NONE;

  public static final Creator<ExchangePolicy> CREATOR = new Creator<ExchangePolicy>() {
    @Override
    public ExchangePolicy createFromParcel(Parcel in) {
      // An unknown name, such as one written before a constant was renamed, makes valueOf throw
      // IllegalArgumentException.
      return ExchangePolicy.valueOf(in.readString());
    }

    @Override
    public ExchangePolicy[] newArray(int size) {
      return new ExchangePolicy[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }
}
