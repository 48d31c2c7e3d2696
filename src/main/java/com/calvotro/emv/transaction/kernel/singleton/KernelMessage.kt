package com.calvotro.emv.transaction.kernel.singleton

/**
 * One message of the kernel traffic with the reader: a request (its two command bytes, then TLV),
 * the reply, or a callback the reader starts and its answer.
 */
class KernelMessage(val kind: Kind, val data: ByteArray) {
    enum class Kind { REQUEST, RESPONSE, CALLBACK_REQUEST, CALLBACK_RESPONSE }
}
