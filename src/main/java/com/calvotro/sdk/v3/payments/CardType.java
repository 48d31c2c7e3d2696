package com.calvotro.sdk.v3.payments;

/**
 * Card brand of a payment; declares every name core.CardType2 has, so it maps by name.
 */
public enum CardType {
  AMEX,
  CARTE_BLANCHE,
  CHINA_UNION_PAY,
  DINERS_CLUB,
  DISCOVER,
  EBT,
  GIFT_CARD,
  GIROCARD,
  INTERAC,
  JCB,
  LASER,
  MAESTRO,
  MC,
  OTHER,
  RUPAY,
  SOLO,
  VISA,
  UNKNOWN
}
