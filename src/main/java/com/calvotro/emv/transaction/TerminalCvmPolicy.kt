/*
 * Answers the ReaderOption.OptionSource flags from a DetectParam and a TransactionConfig, reading
 * them again each time a flag is asked for. Enhanced CVV checks the data read mode, breakout
 * follows the zero CVM limit setting, card emulation means a handler is set, and three flags are
 * fixed false.
 */
package com.calvotro.emv.transaction

import com.calvotro.payment.model.CvvMode
import com.calvotro.payment.model.DetectParam
import com.calvotro.terminal.TransactionConfig

class TerminalCvmPolicy(
    private val terminal: DetectParam,
    private val config: TransactionConfig
) : ReaderOption.OptionSource {
  override val isEnhancedCvv: Boolean
    get() {
      return terminal.dataReadMode == CvvMode.ENHANCED_CVV_MODE
    }

  override val isCtlsSelectBreakout: Boolean
    get() = terminal.useZeroCvmLimit

  override val isCardEmulator: Boolean
    get() {
      return config.cardEmulationHandler != null
    }

  /** Always false. */
  override val isCtlsBreakoutAlt: Boolean
    get() = false

  override val isApduTrace: Boolean
    get() {
      return config.isApduTraceEnabled
    }

  /** Always false, as isLegacyReset. */
  override val isPlaintextTrack2: Boolean
    get() = false

  override val isLegacyReset: Boolean
    get() = false
}
