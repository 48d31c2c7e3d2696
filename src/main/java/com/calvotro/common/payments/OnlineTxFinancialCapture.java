/*
 * Gives the capture modes for online transactions, with the same three constants as the offline
 * set, and parcels them by name through writeToParcel and CREATOR.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an online transaction is captured: at authorisation, in a batch or by a completion.
 */
public enum OnlineTxFinancialCapture implements Parcelable {
  AUTHORISATION,
  BATCH,
  COMPLETION;

  public static final Creator<OnlineTxFinancialCapture> CREATOR = new Creator<OnlineTxFinancialCapture>() {
    @Override
    public OnlineTxFinancialCapture createFromParcel(Parcel in) {
      // A null string makes valueOf throw NullPointerException, and an unmatched name makes it
      // throw IllegalArgumentException; writeToParcel here never writes null.
      return OnlineTxFinancialCapture.valueOf(in.readString());
    }

    @Override
    public OnlineTxFinancialCapture[] newArray(int size) {
      return new OnlineTxFinancialCapture[size];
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
