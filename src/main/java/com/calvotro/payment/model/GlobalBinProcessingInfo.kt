package com.calvotro.payment.model

import com.calvotro.core.card.ProcessingData

internal data class GlobalBinProcessingInfo(
    val globalBinInfo: GlobalBinInfo?
) {

  /**
   * Body properties are left out of equals, hashCode and copy; only globalBinInfo is compared.
   */
  var processing: ProcessingData? = null
  var entryPoint: CardBillingInfo? = null
  var terminalMode: AdditionalCharge2? = null
  var enabled: Boolean? = null

  internal constructor() : this(globalBinInfo = null)
}
