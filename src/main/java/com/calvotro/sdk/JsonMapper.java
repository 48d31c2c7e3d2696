package com.calvotro.sdk;

import org.json.JSONObject;

/**
 * Reads JSON text into a JSON-backed record through the record's JSONObject constructor.
 */
public final class JsonMapper {

  public static final JsonMapper MAPPER = new JsonMapper();

  private JsonMapper() {
  }

  /**
   * Throws when the text is not a JSON object or the type has no JSONObject constructor.
   */
  public <T> T readValue(String json, Class<T> type) throws Exception {
    return type.getConstructor(JSONObject.class).newInstance(new JSONObject(json));
  }
}
