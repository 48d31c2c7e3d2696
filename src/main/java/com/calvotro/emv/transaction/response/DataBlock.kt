package com.calvotro.emv.transaction.response

import com.calvotro.payment.model.CardStatusCode

/**
 * A UI request of a [TransactionResult2] (tags D5, D6 and DF16): the message to show, the reader
 * status and how long to hold the message, in units of 100 ms.
 */
class DataBlock(value: ByteArray) {
    val messageId: Byte = value[0]
    val status: ResponseStatus = ResponseStatus.fromCode(value[1])
    /** The message to show; 00 or FF is none, as in [FciData.message]. */
    val message: CardStatusCode =
        if (messageId != 0xFF.toByte()) CardStatusCode.fromCode(messageId) else CardStatusCode.x00_N_A
    val isPresent: Boolean
        get() = message != CardStatusCode.x00_N_A
    val holdTime: Int = ((value[2].toInt() and 0xFF) shl 8) or (value[3].toInt() and 0xFF)
}
