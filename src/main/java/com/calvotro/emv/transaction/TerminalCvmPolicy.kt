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
  override fun isEnhancedCvv(): Boolean {
    return terminal.dataReadMode == CvvMode.ENHANCED_CVV_MODE
  }

  /**
   * Mirrors the terminal's zero CVM limit flag.
   */
  override val isCtlsSelectBreakout: Boolean
    get() = terminal.isUseZeroCvmLimit

  override fun isCardEmulator(): Boolean {
    return config.cardEmulationHandler != null
  }

  /**
   * Always returns false; the regional processor call runs for its effect, its result is not used.
   */
  override fun isCtlsBreakoutAlt(): Boolean {
    terminal.regionalProcessor.checkCtlsBreakout()
    return false
  }

  override fun isApduTrace(): Boolean {
    return config.isApduTraceEnabled
  }

  /**
   * Always false, after the same legacy mode check that isLegacyReset makes.
   */
  override fun isPlaintextTrack2(): Boolean {
    terminal.regionalProcessor.checkLegacyMode()
    return false
  }

  override fun isLegacyReset(): Boolean {
    terminal.regionalProcessor.checkLegacyMode()
    return false
  }
}
