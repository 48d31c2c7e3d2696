/*
 * Names the three ways a card reaches the reader; each constant crosses processes as its name and
 * is rebuilt with valueOf.
 */
package com.calvotro.sdk.v3.payment.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a card reaches the reader. Parceled by constant name.
 */
public enum EntryMode implements Parcelable {
  CONTACT,
  SWIPE,
  CONTACTLESS;

  public static final Creator<EntryMode> CREATOR = new Creator<EntryMode>() {
    @Override
    public EntryMode createFromParcel(Parcel in) {
      // valueOf needs an exact name, so renaming a constant breaks reading; reordering the
      // constants does not.
      return EntryMode.valueOf(in.readString());
    }

    @Override
    public EntryMode[] newArray(int size) {
      return new EntryMode[size];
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
