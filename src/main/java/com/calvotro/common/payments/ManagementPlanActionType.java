/*
 * Kinds of management plan action (delete, restart, download, upload), parcelled as constant
 * names.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

public enum ManagementPlanActionType implements Parcelable {
  DELETE, RESTART, DOWNLOAD, UPLOAD;

  public static final Creator<ManagementPlanActionType> CREATOR =
      new Creator<ManagementPlanActionType>() {
        @Override public ManagementPlanActionType createFromParcel(Parcel in) {
          return ManagementPlanActionType.valueOf(in.readString());
        }

        @Override public ManagementPlanActionType[] newArray(int size) {
          return new ManagementPlanActionType[size];
        }
      };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Only the name string is written, so createFromParcel must read exactly one string to rebuild
    // the value.
    dest.writeString(name());
  }
}
