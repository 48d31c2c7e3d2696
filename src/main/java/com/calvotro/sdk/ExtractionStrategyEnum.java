package com.calvotro.sdk;

import com.calvotro.sdk.extractors.ExtractionStrategy;

/**
 * Implemented by the field enums of the JSON-backed records. The constant's name is the JSON key,
 * and its strategy turns the stored JSON value back into the type the getter casts to.
 */
public interface ExtractionStrategyEnum {
  String name();

  ExtractionStrategy getExtractionStrategy();
}
