package com.calvotro.emv.ctls.kernel.event

import com.calvotro.core.tlv.Tlv

/**
 * An unsolicited event from the contactless reader: a key press, or a card swiped with the tags
 * and the track data read from it.
 */
class ReaderEvent(val type: Type, val tlvData: Tlv, val trackData: ByteArray?) {
    enum class Type {
        CANCEL_PRESSED,
        CARD_SWIPED
    }
}
