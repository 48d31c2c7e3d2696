package com.calvotro.sdk.v3;

/**
 * Checks a record's field rules and throws IllegalArgumentException on the first one broken.
 */
public interface Validator {
  void validate();
}
