/*
 * Defines the card and config questions that a payment policy answers during payment processing.
 */
package com.calvotro.core.policy;

import com.calvotro.core.CardType2;
import com.calvotro.core.aid.AidProfile;

public interface PaymentPolicy {
  public boolean supportsPreAuthCvm();
  public boolean isUnionPayDebit(AidProfile aidProfile);
  public boolean isNotInterac(CardType2 unitTestCardType);
}
