/*
 * Holds one PaymentData reference, fixed at construction; getData returns it unchanged.
 */
package com.calvotro.common.card;

import com.calvotro.core.card.PaymentData;

public final class CardDataHolder {

  private final PaymentData data;

  public CardDataHolder(PaymentData data) {
    this.data = data;
  }

  public final PaymentData getData() {
    return data;
  }
}
