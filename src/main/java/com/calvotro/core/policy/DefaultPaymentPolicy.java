/*
 * Adds nothing to the inherited policy behaviour.
 */
package com.calvotro.core.policy;

import com.calvotro.core.emv.data.ConfigKeys;

public final class DefaultPaymentPolicy extends BasePaymentPolicy {

  DefaultPaymentPolicy(ConfigKeys configKeys) {
    super(configKeys);
  }

}
