package com.calvotro.sdk;

import org.json.JSONObject;

/**
 * A record whose whole state is one JSON object.
 */
public interface JSONifiable {
  JSONObject getJSONObject();

  /**
   * Builds a record from its JSON object; the record keeps the object it is given.
   */
  interface Creator<T> {
    T create(JSONObject jsonObject);

    default Class<T> getCreatedClass() {
      return null;
    }
  }
}
