/*
 * Lists what can trigger a management plan action and parcels each value as its constant name.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

public enum ManagementPlanActionTriggerType implements Parcelable {
  DATE_TIME, HOST, MANUAL, SALE_EVENT;

  public static final Creator<ManagementPlanActionTriggerType> CREATOR =
      new Creator<ManagementPlanActionTriggerType>() {
        @Override public ManagementPlanActionTriggerType createFromParcel(Parcel in) {
          // Reordering constants does no harm here, but renaming one makes valueOf throw on
          // parcels that carry the old name.
          return ManagementPlanActionTriggerType.valueOf(in.readString());
        }

        @Override public ManagementPlanActionTriggerType[] newArray(int size) {
          return new ManagementPlanActionTriggerType[size];
        }
      };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }
}
