package com.calvotro.emv.kernel.transaction.dispatch

import com.calvotro.core.singleton.CommandType
import com.calvotro.core.tlv.Tlv

/**
 * One command for the reader: the command's two bytes, then its TLV payload (none when data is
 * null).
 */
class CommandRequest(private val type: CommandType, private val data: Tlv?) {

    fun encode(): ByteArray =
        byteArrayOf(type.firstByte, type.secondByte) + (data?.encoded ?: ByteArray(0))
}
