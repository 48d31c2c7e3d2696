package com.calvotro.sdk.extractors;

import com.calvotro.sdk.JSONifiable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rebuilds a list of records stored as {"elements":[...]}, each element with the JSON creator.
 * Elements that are not JSON objects are skipped, and the list returned is read-only.
 */
public final class RecordListExtractionStrategy<T> extends ExtractionStrategy {

  private final JSONifiable.Creator<T> creator;

  private RecordListExtractionStrategy(JSONifiable.Creator<T> creator) {
    this.creator = creator;
  }

  public static <T> RecordListExtractionStrategy<T> instance(JSONifiable.Creator<T> creator) {
    return new RecordListExtractionStrategy<T>(creator);
  }

  @Override
  public Object extractValue(JSONObject jsonObject, String key) {
    final JSONObject wrapper = jsonObject.optJSONObject(key);
    final JSONArray elements = wrapper == null ? null : wrapper.optJSONArray("elements");
    if (elements == null) {
      return null;
    }
    final List<T> list = new ArrayList<T>(elements.length());
    for (int i = 0; i < elements.length(); i++) {
      final JSONObject element = elements.optJSONObject(i);
      if (element != null) {
        list.add(creator.create(element));
      }
    }
    return Collections.unmodifiableList(list);
  }
}
