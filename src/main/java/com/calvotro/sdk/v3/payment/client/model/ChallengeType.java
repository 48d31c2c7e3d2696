package com.calvotro.sdk.v3.payment.client.model;

/**
 * What the cardholder is asked to confirm.
 */
public enum ChallengeType {
  INTERAC_SURCHARGE,
  PIN_BYPASS_CONFIRM,
  INCORRECT_PIN,
  LAST_TRY_PIN
}
