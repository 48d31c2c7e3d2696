package com.calvotro.sdk.extractors;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Reads a String, a boxed number or Boolean, or a string map. Numbers are converted to the
 * requested width, so a value stored as 3 reads back as a Long for a Long field.
 */
public final class BasicExtractionStrategy extends ExtractionStrategy {

  private static final Map<Class<?>, BasicExtractionStrategy> INSTANCES = new ConcurrentHashMap<>();

  private final Class<?> type;

  private BasicExtractionStrategy(Class<?> type) {
    this.type = type;
  }

  public static BasicExtractionStrategy instance(Class<?> type) {
    return INSTANCES.computeIfAbsent(type, BasicExtractionStrategy::new);
  }

  @Override
  public Object extractValue(JSONObject jsonObject, String key) {
    if (type == String.class) {
      return jsonObject.optString(key);
    }
    if (type == Long.class) {
      return jsonObject.optLong(key);
    }
    if (type == Integer.class) {
      return jsonObject.optInt(key);
    }
    if (type == Double.class) {
      return jsonObject.optDouble(key);
    }
    if (type == Boolean.class) {
      return jsonObject.optBoolean(key);
    }
    if (type == Map.class) {
      final JSONObject object = jsonObject.optJSONObject(key);
      if (object == null) {
        return null;
      }
      final Map<String, String> map = new HashMap<String, String>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        final String name = keys.next();
        map.put(name, object.isNull(name) ? null : object.optString(name));
      }
      return map;
    }
    return type.cast(jsonObject.opt(key));
  }
}
