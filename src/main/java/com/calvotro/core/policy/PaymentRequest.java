/*
 * Holds public request fields and the factory that chooses a PaymentPolicy from the
 * TRANSACTION_OPERATION_MODE config value.
 */
package com.calvotro.core.policy;

import com.calvotro.core.emv.data.ConfigKeys;

public class PaymentRequest {

  public String accountId;
  public String requestUuid;
  public Long requestTime;
  public boolean async;
  public boolean encrypted;
  public boolean testing;

  public static PaymentPolicy createPolicy(ConfigKeys configKeys) {
    final Long orderPiOption = configKeys.getLongParam(ConfigKeys.ConfigKey.TRANSACTION_OPERATION_MODE);
    PaymentPolicy policy = null;
    // Both a missing mode and every mode value currently produce a DefaultPaymentPolicy.
    if (orderPiOption == null) {
      policy = new DefaultPaymentPolicy(configKeys);
    } else {
      switch(orderPiOption.intValue()) {
      default:
        policy = new DefaultPaymentPolicy(configKeys);
      }
    }
    return policy;
  }

}
