/*
 * Debit account choice that can cross process boundaries: writeToParcel stores only the constant's
 * name and CREATOR turns that name back into the constant.
 */
package com.calvotro.sdk.v3.payment.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account the cardholder selects for a debit transaction. Parceled by constant name.
 */
public enum AccountType implements Parcelable {
  DEFAULT,
  SAVINGS,
  CHECKING,
  CREDIT;

  public static final Creator<AccountType> CREATOR = new Creator<AccountType>() {
    @Override
    public AccountType createFromParcel(Parcel in) {
      // valueOf throws IllegalArgumentException for a name not declared here, so renaming a
      // constant breaks reading a parcel written under the former name.
      return AccountType.valueOf(in.readString());
    }

    @Override
    public AccountType[] newArray(int size) {
      return new AccountType[size];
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
