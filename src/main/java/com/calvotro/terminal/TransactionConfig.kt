/*
 * Declares read-only transaction settings, among them trace and log switches, overrides and a card
 * emulation handler, plus a holder for a nullable amount.
 */
package com.calvotro.terminal

import com.calvotro.payment.api.session.DataSource
import com.calvotro.payment.model.DataFormat

interface TransactionConfig {

  val isInteracL3TestingEnabled: Boolean
  val isApduTraceEnabled: Boolean
  val isSbLogsDisabled: Boolean

  val overrideTxCurrencyCode: Int
  val overridePinBlockType: DataFormat?
  val removeCardTimeoutInSecs: Int
  val cardEmulationHandler: DataSource?

  class Amount(@JvmField var amount: Long? = null)

}
