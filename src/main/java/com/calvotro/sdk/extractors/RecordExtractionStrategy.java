package com.calvotro.sdk.extractors;

import com.calvotro.sdk.JSONifiable;

import org.json.JSONObject;

/**
 * Rebuilds a nested record with its JSON creator. A value that is not a JSON object reads as null.
 */
public final class RecordExtractionStrategy<T> extends ExtractionStrategy {

  private final JSONifiable.Creator<T> creator;

  private RecordExtractionStrategy(JSONifiable.Creator<T> creator) {
    this.creator = creator;
  }

  public static <T> RecordExtractionStrategy<T> instance(JSONifiable.Creator<T> creator) {
    return new RecordExtractionStrategy<T>(creator);
  }

  @Override
  public Object extractValue(JSONObject jsonObject, String key) {
    final JSONObject object = jsonObject.optJSONObject(key);
    return object == null ? null : creator.create(object);
  }
}
