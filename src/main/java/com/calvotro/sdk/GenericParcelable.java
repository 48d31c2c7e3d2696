package com.calvotro.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.v3.JsonParcelHelper;

/**
 * Base of the JSON-backed records. A record is parceled as its JSON wrapper, then the bundle,
 * then the change log; each record's CREATOR reads them back in that order.
 */
public abstract class GenericParcelable implements Parcelable {

  protected abstract GenericClient getGenericClient();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    final GenericClient client = getGenericClient();
    JsonParcelHelper.wrap(client.getJSONObject()).writeToParcel(dest, 0);
    dest.writeBundle(client.getBundle());
    dest.writeBundle(client.getChangeLog());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{json='" + getGenericClient().getJSONObject() + "'"
        + ", bundle=" + getGenericClient().getBundle()
        + ", changeLog=" + getGenericClient().getChangeLog() + "}";
  }
}
