/*
 * Gives the capture modes for offline transactions and parcels them by name: writeToParcel stores
 * name(), and createFromParcel turns that string back into the same constant.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an offline transaction is captured: at authorisation, in a batch or by a completion.
 */
public enum OfflineTxFinancialCapture implements Parcelable {
  AUTHORISATION,
  BATCH,
  COMPLETION;

  public static final Creator<OfflineTxFinancialCapture> CREATOR = new Creator<OfflineTxFinancialCapture>() {
    @Override
    public OfflineTxFinancialCapture createFromParcel(Parcel in) {
      return OfflineTxFinancialCapture.valueOf(in.readString());
    }

    @Override
    public OfflineTxFinancialCapture[] newArray(int size) {
      // This is the array factory the Creator contract requires; every slot of the returned array
      // starts as null.
      return new OfflineTxFinancialCapture[size];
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
