package com.calvotro.sdk.extractors;

import org.json.JSONObject;

/**
 * Turns the JSON value stored under a key back into the Java value a record's getter returns.
 * GenericClient calls it only for keys that hold a non-null value.
 */
public abstract class ExtractionStrategy {
  public abstract Object extractValue(JSONObject jsonObject, String key);
}
