/*
 * Three additional processes for a management plan action, written to a Parcel as the constant
 * name and read back with valueOf.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

public enum ManagementPlanActionAdditionalProcess implements Parcelable {
  RECONCILIATION, MANUAL_CONFIRMATION, RESTART;

  public static final Creator<ManagementPlanActionAdditionalProcess> CREATOR =
      new Creator<ManagementPlanActionAdditionalProcess>() {
        @Override public ManagementPlanActionAdditionalProcess createFromParcel(Parcel in) {
          // Because values are decoded by name, renaming a constant breaks parcels that carry the
          // old name, and an unknown name makes valueOf throw.
          return ManagementPlanActionAdditionalProcess.valueOf(in.readString());
        }

        @Override public ManagementPlanActionAdditionalProcess[] newArray(int size) {
          return new ManagementPlanActionAdditionalProcess[size];
        }
      };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }
}
