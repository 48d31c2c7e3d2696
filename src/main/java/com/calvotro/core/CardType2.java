package com.calvotro.core;

/**
 * Card brand, as CardUtils derives it from the card number or the AID.
 */
public enum CardType2 {
  VISA,
  MC,
  AMEX,
  DISCOVER,
  DINERS_CLUB,
  JCB,
  MAESTRO,
  SOLO,
  LASER,
  CHINA_UNION_PAY,
  CARTE_BLANCHE,
  INTERAC,
  GIROCARD,
  RUPAY,
  EBT,
  GIFT_CARD,
  OTHER,
  UNKNOWN
}
