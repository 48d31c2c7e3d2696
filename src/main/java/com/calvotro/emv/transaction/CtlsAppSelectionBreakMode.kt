package com.calvotro.emv.transaction

import java.security.InvalidParameterException
import kotlin.jvm.JvmStatic

/**
 * Each constant carries the one-byte code it is read from or written as; codes must stay unique
 * for fromByte to map back.
 */
enum class CtlsAppSelectionBreakMode(val value: Byte) {
  /**
  * Always force break on ctls app selection.
  */
  ALWAYS(0x00),

  /**
  * Never force break on anything related to app selection.
  */
  NEVER(0x01),

  /**
  * Break based on the number of AIDs.
  */
  ON_MULTIPLE_AIDS(0x02);


  companion object {
    @JvmStatic
    fun fromByte(b: Byte): CtlsAppSelectionBreakMode {
      // Linear scan over the three constants, so byte 0x02 returns ON_MULTIPLE_AIDS.
      for (c in values()) {
        if (c.value == b) {
          return c
        }
      }
      // Any byte other than 0x00, 0x01 or 0x02 is rejected here.
      throw InvalidParameterException("invalid byte to cast to CtlsAppSelectionBreakMode")
    }
  }
}
