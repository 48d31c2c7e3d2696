/*
 * Caches one strategy per enum class and reads a value by matching the stored text exactly, case
 * included, against that enum's constant names, so a name with no matching constant yields null
 * instead of an exception.
 */
package com.calvotro.sdk.extractors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Reads an enum stored by constant name. A name the enum does not declare reads as null.
 */
public final class EnumExtractionStrategy<E extends Enum<E>> extends ExtractionStrategy {

  /**
   * Shared by all callers, so computeIfAbsent keeps one strategy per enum class.
   */
  private static final Map<Class<?>, EnumExtractionStrategy<?>> INSTANCES = new ConcurrentHashMap<>();

  private final Class<E> type;

  private EnumExtractionStrategy(Class<E> type) {
    this.type = type;
  }

  @SuppressWarnings("unchecked")
  public static <E extends Enum<E>> EnumExtractionStrategy<E> instance(Class<E> type) {
    return (EnumExtractionStrategy<E>) INSTANCES.computeIfAbsent(type, t -> new EnumExtractionStrategy<E>(type));
  }

  @Override
  public Object extractValue(JSONObject jsonObject, String key) {
    try {
      return Enum.valueOf(type, jsonObject.optString(key));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
