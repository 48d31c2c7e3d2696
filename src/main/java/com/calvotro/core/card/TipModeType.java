package com.calvotro.core.card;

/**
 * When and how a tip is asked for.
 */
public enum TipModeType {
  TIP_PROVIDED,
  ON_SCREEN_BEFORE_PAYMENT,
  ON_SCREEN_AFTER_PAYMENT,
  ON_PAPER,
  NO_TIP
}
