package com.calvotro.common2.payments;

/**
 * How a card was presented.
 */
public final class CardEntry {

  private CardEntry() {
  }

  /**
   * The ways a card is read; configuration names them by these names.
   */
  public enum Type {
    CONTACT_ICC,
    CONTACTLESS_ICC,
    MSR,
    MANUAL
  }
}
