/*
 * Pairs optional BIN info with mutable processing settings that all start null.
 */
package com.calvotro.payment.model

import com.calvotro.core.model.card.CardLevel2Data

data class GlobalBinProcessingInfo(
    val globalBinInfo: GlobalBinInfo?
) {

  /**
   * Body properties are left out of the data-class equals, hashCode, copy and toString.
   */
  var processing: CardLevel2Data? = null
  var entryPoint: CardBillingInfo? = null
  var terminalMode: AdditionalCharge2? = null
  var enabled: Boolean? = null

  constructor() : this(globalBinInfo = null)
}
