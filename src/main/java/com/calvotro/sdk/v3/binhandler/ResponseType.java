package com.calvotro.sdk.v3.binhandler;

/**
 * How a BIN handler answers: accepted as is, or by launching an activity.
 */
public enum ResponseType {
  ACCEPTED,
  ACTIVITY_LAUNCH
}
