/*
 * Names PIN processing outcomes, each with a byte; the byte is only a constructor parameter, not a
 * stored property.
 */
package com.calvotro.emv.transaction

enum class PinProcessResult(value: Byte) {
  PROCESS_PIN_SUCCESS(
      0x00.toByte()),
  PROCESS_PIN_TIMEOUT(
      0x01.toByte()),
  PROCESS_PIN_CANCELLED(
      0x02.toByte()),
  PROCESS_PIN_PIN_BYPASS(
      0x03.toByte()),
  PROCESS_PIN_INTERRUPTED(
      0x04.toByte()),
  PROCESS_PIN_SYSTEM(
      0x05.toByte()),
  PROCESS_PIN_NA(0x10.toByte());

  companion object {}
}
