package com.calvotro.emv.transaction

import com.calvotro.payment.model.CvvMode
import com.calvotro.payment.model.DetectParam
import com.calvotro.terminal.TransactionConfig

class TerminalCvmPolicy(
    private val terminal: DetectParam,
    private val config: TransactionConfig
) : ReaderOption.OptionSource {
  /**
   * True only for the enhanced CVV data read mode.
   */
  override val isEnhancedCvv: Boolean
    get() {
      return terminal.dataReadMode == CvvMode.ENHANCED_CVV_MODE
    }

  /**
   * Mirrors the terminal's zero CVM limit flag.
   */
  override val isCtlsSelectBreakout: Boolean
    get() = terminal.useZeroCvmLimit

  override val isCardEmulator: Boolean
    get() {
      return config.cardEmulationHandler != null
    }

  /**
   * Always returns false; the regional processor call runs for its effect, its result is not used.
   */
  override val isCtlsBreakoutAlt: Boolean
    get() {
      terminal.regionalProcessor.checkCtlsBreakout()
      return false
    }

  override val isApduTrace: Boolean
    get() {
      return config.isApduTraceEnabled
    }

  /**
   * Always false, after the same legacy mode check that isLegacyReset makes.
   */
  override val isPlaintextTrack2: Boolean
    get() {
      terminal.regionalProcessor.checkLegacyMode()
      return false
    }

  override val isLegacyReset: Boolean
    get() {
      terminal.regionalProcessor.checkLegacyMode()
      return false
    }
}
