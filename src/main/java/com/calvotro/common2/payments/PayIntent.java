package com.calvotro.common2.payments;

/**
 * What a payment request asks for.
 */
public final class PayIntent {

  private PayIntent() {
  }

  /**
   * The kinds of transaction a request can be; configuration names them by these names.
   */
  public enum TransactionType {
    PAYMENT,
    BALANCE_INQUIRY,
    CREDIT
  }
}
