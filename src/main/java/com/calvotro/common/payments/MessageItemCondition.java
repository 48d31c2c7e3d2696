/*
 * Names what a message item requires of its field, and lets the value cross a Parcel as its
 * constant name, which writeToParcel and CREATOR handle as a pair.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a message item asks of the field at its path.
 */
public enum MessageItemCondition implements Parcelable {
  NOT_ALLOWED,
  ALLOWED,
  IF_AVAILABLE,
  MANDATORY,
  VALUE;

  public static final Creator<MessageItemCondition> CREATOR = new Creator<MessageItemCondition>() {
    @Override
    public MessageItemCondition createFromParcel(Parcel in) {
      return MessageItemCondition.valueOf(in.readString());
    }

    @Override
    public MessageItemCondition[] newArray(int size) {
      return new MessageItemCondition[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Renaming a constant breaks the reading of parcels written under the old name; reordering the
    // constants does not.
    dest.writeString(name());
  }
}
