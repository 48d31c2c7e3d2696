/*
 * Keeps a two-byte authorisation response code with a composite TLV of status data; both calls
 * change this instance in place and return it, so they can be chained. setArc checks the width and
 * picks the stored code from the card reading, while applyStatus merges more TLV data into status.
 */
package com.calvotro.emv.transaction

import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.kernel.transaction.AuthState
import com.calvotro.payment.model.CardReading

/**
 * Holds a two-byte ARC and its status data.
 */
class AuthResponseCode {


  var arc: ByteArray = EMPTY_ARC
    private set

  val status: Tlv = Tlv.newComposite()

  var state: AuthState = AuthState.NOT_SET
    private set

  fun setArc(newArc: ByteArray, reading: CardReading): AuthResponseCode {
    // Any other width, including an empty array, throws before arc changes.
    if (newArc.size != 2) {
      throw IllegalArgumentException("Invalid ARC. It must be two bytes wide")
    }

    // With a PAID reading, ARC "10" is replaced by "00"
    arc = if (reading === CardReading.PAID && newArc.contentEquals(PAID_ARC_KEY)) APPROVED_ARC else newArc
    return this
  }

  fun applyStatus(tlv: Tlv?): AuthResponseCode {
    status.merge(tlv)
    return this
  }

  companion object {
    private var EMPTY_ARC = byteArrayOf(0, 0)
    private var PAID_ARC_KEY = byteArrayOf('1'.toByte(), '0'.toByte())
    @JvmField
    var APPROVED_ARC = byteArrayOf('0'.toByte(), '0'.toByte())
  }

}
