/*
 * Result codes for a terminal management action, from SUCCESS to the error and delegation
 * failures, parcelled as constant names.
 */
package com.calvotro.common.payments;

import android.os.Parcel;
import android.os.Parcelable;

public enum TerminalManagementActionResult implements Parcelable {
  ACCESS_DENIED, CONNECTION_ERROR, FORMAT_ERROR, INVALID_CONTENT, LENGTH_ERROR, MEMORY_OVERFLOW,
  MISSING_FILE, NOT_SUPPORTED, SIGNATURE_ERROR, SUCCESS, SYNTAX_ERROR, TIMEOUT, UNKNOWN_DATA,
  UNKNOWN_KEY_REF, INVALID_DELEGATION_PROOF, INVALID_DELEGATION_MGMT_PLAN,
  DELEGATION_PARAMS_UNAUTHORIZED;

  public static final Creator<TerminalManagementActionResult> CREATOR =
      new Creator<TerminalManagementActionResult>() {
        @Override public TerminalManagementActionResult createFromParcel(Parcel in) {
          // valueOf needs an exact, case-sensitive name match. An unknown string throws
          // IllegalArgumentException and a null string throws NullPointerException.
          return TerminalManagementActionResult.valueOf(in.readString());
        }

        @Override public TerminalManagementActionResult[] newArray(int size) {
          return new TerminalManagementActionResult[size];
        }
      };

  /**
   * Returns zero because the parcel holds only a string and no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }
}
