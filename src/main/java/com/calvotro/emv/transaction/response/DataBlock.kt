package com.calvotro.emv.transaction.response

/**
 * A UI request of a [TransactionResult2] (tags D5 and DF16): the message to show, the reader
 * status and how long to hold the message, in units of 100 ms.
 */
class DataBlock(value: ByteArray) {
    val messageId: Byte = value[0]
    val status: ResponseStatus = ResponseStatus.fromCode(value[1])
    val holdTime: Int = ((value[2].toInt() and 0xFF) shl 8) or (value[3].toInt() and 0xFF)
}
