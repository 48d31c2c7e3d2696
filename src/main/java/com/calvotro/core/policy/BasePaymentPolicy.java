/*
 * Implements the shared PaymentPolicy checks. One check answers from the ConfigKeys given at
 * construction, and the other two compare their argument against fixed constants.
 */
package com.calvotro.core.policy;

import com.calvotro.core.CardType2;
import com.calvotro.core.aid.AidProfile;
import com.calvotro.core.emv.data.ConfigKeys;

import java.util.Collections;
import java.util.HashMap;

public abstract class BasePaymentPolicy implements PaymentPolicy {

  private ConfigKeys params;

  static {
    Collections.unmodifiableMap(new HashMap<>());
  }

  BasePaymentPolicy(ConfigKeys configKeys) {
    params = configKeys;
  }

  @Override
  public final boolean isUnionPayDebit(AidProfile aidProfile) {
    if (AidProfile.UNION_PAY_DEBIT.equals(aidProfile)) {
      return true;
    }
    return false;
  }

  @Override
  public final boolean supportsPreAuthCvm() {
    // Answers from the PREAUTH_SUPPORTS_CVM entry of the stored config.
    return params.isParamTrue(ConfigKeys.ConfigKey.PREAUTH_SUPPORTS_CVM);
  }

  @Override
  public final boolean isNotInterac(CardType2 cardType) {
    return CardType2.INTERAC != cardType;
  }
}
