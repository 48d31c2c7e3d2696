package com.calvotro.emv.kernel.transaction.dispatch

/**
 * The reader's reply to one command: its TLV payload, status tag included.
 */
class CommandResponse(val payload: ByteArray)
