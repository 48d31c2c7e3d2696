package com.calvotro.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the JSON object behind a record, with the bundle and change log that travel with it in a
 * parcel. Values are read through each field's extraction strategy and cached until the field is
 * set again; every setter returns the owning record so calls can be chained.
 */
public class GenericClient<T> {

  private final T owner;
  private JSONObject jsonObject;
  private Bundle bundle;
  private Bundle changeLog;
  // Keyed by field name; a cached null is kept, so absent fields are not extracted twice.
  private final Map<String, Object> cache = new HashMap<String, Object>();

  public GenericClient(T owner) {
    this.owner = owner;
  }

  /**
   * The given object is kept, not copied, so setters write into the caller's object.
   */
  public void setJsonObject(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
    cache.clear();
  }

  /**
   * A record built without JSON gets an empty object on first use.
   */
  public JSONObject getJSONObject() {
    if (jsonObject == null) {
      jsonObject = new JSONObject();
    }
    return jsonObject;
  }

  /**
   * Parses JSON text; text that is not a JSON object is refused with IllegalArgumentException.
   */
  public void initJsonObject(String jsonString) throws IllegalArgumentException {
    try {
      setJsonObject(new JSONObject(jsonString));
    } catch (JSONException | NullPointerException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public Bundle getBundle() {
    return bundle;
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public Bundle getChangeLog() {
    return changeLog;
  }

  public void setChangeLog(Bundle changeLog) {
    this.changeLog = changeLog;
  }

  /**
   * Returns the field's value as its strategy extracts it, or null when the key is absent or
   * holds JSON null.
   */
  @SuppressWarnings("unchecked")
  public <V> V cacheGet(ExtractionStrategyEnum field) {
    final String key = field.name();
    if (!cache.containsKey(key)) {
      final JSONObject json = getJSONObject();
      cache.put(key, json.isNull(key) ? null : field.getExtractionStrategy().extractValue(json, key));
    }
    return (V) cache.get(key);
  }

  /**
   * Stores a plain value: enums by constant name, maps as objects, lists as arrays.
   */
  public T setOther(Object value, ExtractionStrategyEnum field) {
    return put(field, toJsonValue(value));
  }

  /**
   * Stores a nested record as its own JSON object, so later edits to it show through here.
   */
  public T setRecord(JSONifiable value, ExtractionStrategyEnum field) {
    return put(field, value == null ? null : value.getJSONObject());
  }

  /**
   * Stores a list of records as an object wrapping an "elements" array, for example
   * {"elements":[{...},{...}]}.
   */
  public T setArrayRecord(List<? extends JSONifiable> values, ExtractionStrategyEnum field) {
    JSONObject wrapper = null;
    if (values != null) {
      final JSONArray elements = new JSONArray();
      for (JSONifiable value : values) {
        elements.put(value == null ? JSONObject.NULL : value.getJSONObject());
      }
      wrapper = new JSONObject();
      try {
        wrapper.put("elements", elements);
      } catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
    }
    return put(field, wrapper);
  }

  private T put(ExtractionStrategyEnum field, Object jsonValue) {
    final String key = field.name();
    try {
      getJSONObject().put(key, jsonValue == null ? JSONObject.NULL : jsonValue);
    } catch (JSONException e) {
      // A NaN or infinite number is the only value put refuses.
      throw new IllegalArgumentException(e);
    }
    cache.remove(key);
    if (changeLog == null) {
      changeLog = new Bundle();
    }
    // Records only that the key changed; the value lives in the JSON object.
    changeLog.putString(key, null);
    return owner;
  }

  private static Object toJsonValue(Object value) {
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof JSONifiable) {
      return ((JSONifiable) value).getJSONObject();
    }
    if (value instanceof Map) {
      return new JSONObject((Map<?, ?>) value);
    }
    if (value instanceof List) {
      final JSONArray array = new JSONArray();
      for (Object element : (List<?>) value) {
        array.put(element == null ? JSONObject.NULL : toJsonValue(element));
      }
      return array;
    }
    return value;
  }
}
