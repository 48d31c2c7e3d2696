/*
 * A TRY_AGAIN card event carrying optional BIN info and process detail.
 */
package com.calvotro.payment.model

internal open class EmergencyTxResult private constructor(private val emergencyTx: Boolean) : CardEvent(EventType.TRY_AGAIN) {

  var info: GlobalBinInfo? = null
  open var detail : ProcessUpdate?= null

  open fun isEmergencyTx() = emergencyTx

  /**
   * This is the only constructor callable outside the class, so the emergency flag starts false.
   */
  internal constructor() : this(false)
}
