/*
 * Lists the data sets a management action can target and makes them parcelable: each value is
 * written as its name and restored by looking that name up, so the parcel carries no ordinal.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of data set a terminal management action works on.
 */
public enum ManagementPlanDataType implements Parcelable {
  ACQUIRER_PARAMETERS,
  TERMINAL_PARAMETERS,
  APPLICATION_PARAMETERS,
  CERTIFICATE_PARAMETERS,
  SECURITY_PARAMETERS,
  TERMINAL_PACKAGE;

  public static final Creator<ManagementPlanDataType> CREATOR = new Creator<ManagementPlanDataType>() {
    @Override
    public ManagementPlanDataType createFromParcel(Parcel in) {
      return ManagementPlanDataType.valueOf(in.readString());
    }

    @Override
    public ManagementPlanDataType[] newArray(int size) {
      return new ManagementPlanDataType[size];
    }
  };

  @Override
  public int describeContents() {
    // Zero, since the parcel holds only a string and no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }
}
