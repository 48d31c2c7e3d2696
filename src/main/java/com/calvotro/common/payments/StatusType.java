/*
 * Makes a two-valued status parcelable by name: a value written with writeToParcel comes back from
 * CREATOR as the same constant.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Status of the acquirer parameters a configuration response carries.
 */
public enum StatusType implements Parcelable {
  ACTIVE,
  INACTIVE;

  public static final Creator<StatusType> CREATOR = new Creator<StatusType>() {
    @Override
    public StatusType createFromParcel(Parcel in) {
      // A name that matches neither constant throws IllegalArgumentException here.
      return StatusType.valueOf(in.readString());
    }

    @Override
    public StatusType[] newArray(int size) {
      return new StatusType[size];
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
