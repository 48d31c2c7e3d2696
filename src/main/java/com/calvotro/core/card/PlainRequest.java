package com.calvotro.core.card;

import java.util.Map;

/**
 * A vaulted card: the token that stands for the card, its visible digits and holder, and extra
 * values (the expiration under "exp").
 */
public class PlainRequest {
  public boolean isAuth;
  public String first6;
  public String last4;
  public String cardholderName;
  public String token;
  public Map<String, String> extra;

  /**
   * A vaulted card can be used once it has a token and its first six and last four digits, and
   * carries its extra values.
   */
  public static boolean isValid(PlainRequest card) {
    return notEmpty(card.token) && notEmpty(card.first6) && notEmpty(card.last4) && card.extra != null;
  }

  private static boolean notEmpty(String value) {
    return value != null && !value.isEmpty();
  }
}
