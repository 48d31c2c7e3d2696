/*
 * Wraps a JSONObject so it can be written to a parcel as a string and rebuilt from that string; a
 * null object survives the round trip as null.
 */
package com.calvotro.sdk.v3;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries a JSON object through a parcel as its text.
 */
public final class JsonParcelHelper {

  private JsonParcelHelper() {
  }

  public static ObjectWrapper wrap(JSONObject jsonObject) {
    return new ObjectWrapper(jsonObject);
  }

  public static final class ObjectWrapper implements Parcelable {

    public static final Parcelable.Creator<ObjectWrapper> CREATOR = new Parcelable.Creator<ObjectWrapper>() {
      @Override
      public ObjectWrapper createFromParcel(Parcel source) {
        final String text = source.readString();
        if (text == null) {
          return new ObjectWrapper(null);
        }
        try {
          return new ObjectWrapper(new JSONObject(text));
        } catch (JSONException e) {
          // Text that does not parse as JSON becomes an IllegalArgumentException carrying the
          // JSONException as its cause.
          throw new IllegalArgumentException(e);
        }
      }

      @Override
      public ObjectWrapper[] newArray(int size) {
        return new ObjectWrapper[size];
      }
    };

    private final JSONObject jsonObject;

    ObjectWrapper(JSONObject jsonObject) {
      this.jsonObject = jsonObject;
    }

    public JSONObject unwrap() {
      return jsonObject;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Only the text is written, so the object read back is a new instance parsed from it, not
      // the original.
      dest.writeString(jsonObject == null ? null : jsonObject.toString());
    }
  }
}
