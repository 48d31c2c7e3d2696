/*
 * Holds one shared three-byte default array, exposed to Java as a static field.
 */
package com.calvotro.emv.transaction

object DefaultBytes {
  @JvmField
  val DEFAULT_BYTES = byteArrayOf(63, 0, 0)
}
